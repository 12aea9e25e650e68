/*
 * Lists the players who hold cards, one row each, with the name from their last move, their cards
 * in a nested TextCardAdapter, and their score. The rows are clones taken once in the constructor,
 * and no method here replaces them, so the list is a fixed snapshot.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Move;
import cc.evvonix.leastscoregame.Models.Player;
import cc.evvonix.leastscoregame.R;
import cc.evvonix.leastscoregame.RecyclerView.ViewHolder.DeclareCardsViewHolder;

import java.util.LinkedList;
import java.util.List;

public class DeclaredHistoryAdapter extends RecyclerView.Adapter<DeclareCardsViewHolder> {

    private LinkedList<Player> moves = new LinkedList<>();
    private Context context;

    public DeclaredHistoryAdapter(LinkedList<Player> playerCards, Context context){
        this.context = context;
        moves = new LinkedList<>();
        // Players whose card list is null or empty are skipped, so adapter positions need not
        // match positions in playerCards.
        for(Player p: playerCards){
            if(p.getCardList()!=null && !p.getCardList().isEmpty()){
                moves.add(p.clone());
            }
        }
    }

    @Override
    public DeclareCardsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.declare_cardlist_layout,parent,false);
        return new DeclareCardsViewHolder(view,context);
    }

    @Override
    public void onBindViewHolder(@NonNull DeclareCardsViewHolder holder, int position) {
       bind(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull DeclareCardsViewHolder holder, int position, @NonNull List<Object> payloads) {
        bind(holder, position);
    }

    private void bind(DeclareCardsViewHolder holder, int position){
        Player p = moves.get(position);
        Move move = p.getLastMove();
        holder.usersName.setText(move.getName());
        // A new nested adapter is built on every bind, so a recycled row never keeps the previous
        // player's cards.
        TextCardAdapter declaredCardList = new TextCardAdapter(p.getCardList(), context, true);
        holder.declaredList.setAdapter(declaredCardList);
        // Appending an empty string converts the score to a String before it reaches setText.
        holder.totalTxt.setText(p.getScore()+"");
    }

    @Override
    public int getItemCount() {
        return moves.size();
    }
}
