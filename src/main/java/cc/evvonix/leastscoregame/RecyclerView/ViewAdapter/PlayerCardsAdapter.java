/*
 * Shows a hand of card images that the user taps to select or deselect, and animates a selected
 * card up and a deselected one down. Selections are kept as adapter positions in tap order. They
 * can be read back raw or as a 1-based comma string, and then cleared. setUpdatedCardLis replaces
 * the hand using a diff keyed on rank and suit.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Card;
import cc.evvonix.leastscoregame.R;
import cc.evvonix.leastscoregame.RecyclerView.Diffutils.CardsDiffUtilCallback;
import cc.evvonix.leastscoregame.RecyclerView.ViewHolder.PlayesCardViewHolder;
import cc.evvonix.leastscoregame.utils.CommonUtils;

import java.util.ArrayList;

public class PlayerCardsAdapter extends RecyclerView.Adapter<PlayesCardViewHolder> {
    private ArrayList<Card> cards= new ArrayList<>();
    private ArrayList<Integer> selectedItems = new ArrayList<>();
    private Animation moveUp, moveDown;
    private Context context;

    public PlayerCardsAdapter(ArrayList<Card> cards, Context context){
        moveUp = AnimationUtils.loadAnimation(context, R.anim.moveup);
        moveDown = AnimationUtils.loadAnimation(context, R.anim.move_down);

        this.context = context;
        this.cards= new ArrayList<>();
        // The cards are copied into a list the adapter owns, so adding to or removing from the
        // caller's list does not change what is shown.
        this.cards.addAll(cards);
    }

    @Override
    public PlayesCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_image,parent,false);
        return new PlayesCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayesCardViewHolder holder, int position) {
        final Card c = cards.get(position);
        holder.cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, because rows can
                // shift after binding.
                int curr = holder.getAdapterPosition();
               if(selectedItems.contains(curr)){
                  holder.cardImage.startAnimation(moveDown);
                  // Casting to Integer removes by value, whereas remove(int) would remove by
                  // index. With [3, 5], tapping position 3 must drop the value 3, not the element
                  // at index 3.
                  selectedItems.remove((Integer) curr);
               }else{
                   holder.cardImage.startAnimation(moveUp);
                 //used for the position
                   c.setSelectedCardAndroidPosition(curr);
                   selectedItems.add(curr);
               }
            }
        });
        CommonUtils.setCardImage(context, holder.cardImage, c.getRank(), c.getSuit());
    }



    @Override
    public int getItemCount() {
        return cards.size();
    }


    public void setUpdatedCardLis(ArrayList<Card> cards) {
        // The diff is taken against the current contents, and the stored list is then refilled
        // from the new cards.
        final CardsDiffUtilCallback cardsDiffUtilCallback = new CardsDiffUtilCallback(cards, this.cards );
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(cardsDiffUtilCallback);
        diffResult.dispatchUpdatesTo(this);
        this.cards.clear();
        this.cards.addAll(cards);
    }

    public ArrayList<Integer> getSelectedItems() {
        return selectedItems;
    }


    /**
     * Converts each stored 0-based position to 1-based, in tap order. Taps on positions 2 then 0
     * give "3,1", and with no selection the result is an empty string.
     */
    public String getSelectedPositions(){
        StringBuilder str = new StringBuilder();
        for(Integer i: selectedItems){
            System.out.println("Length "+str.length());
            if(str.length()>0)
                str.append(",");
            str.append(i+1);
        }
        return str.toString();
    }

    /**
     * Only the stored positions are dropped: no card is animated back down and no row is rebound.
     */
    public void clearSelectedItems() {
        selectedItems.clear();
    }
}
