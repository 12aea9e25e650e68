/*
 * Always shows nine rows. Each row shows the same three card lists, picked, discarded and table,
 * which the constructor builds once from a single Card and each bind sets into nested
 * TextCardAdapters.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Card;
import cc.evvonix.leastscoregame.Models.Player;
import cc.evvonix.leastscoregame.R;
import cc.evvonix.leastscoregame.RecyclerView.ViewHolder.NewDeclareHistoryViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;

public class NewDeclareHistoryAdapter extends RecyclerView.Adapter<NewDeclareHistoryViewHolder> {


    private LinkedList<Player> players = new LinkedList<>();
    private Context context;
    private ArrayList<Card> pickedCards , discardedCard, tableCards;

    public NewDeclareHistoryAdapter(LinkedList<Player> players, Context context){
        this.players = players;
        this.context = context;
        pickedCards = new ArrayList<>();
        discardedCard = new ArrayList<>();
        tableCards = new ArrayList<>();
        // The same Card instance goes into every list, so all entries share one object.
        Card card = new Card(1,4, 3);
        // The bounds fix the sizes. i=1 adds to all three lists, i=2 and 3 add to discarded and
        // table, and i=4 to 6 add to table only, giving 1 picked, 3 discarded and 6 table cards.
        for(int i=1;i<=6;i++){
            if(i<=1)
                pickedCards.add(card);
            if(i<=3)
                discardedCard.add(card);
            tableCards.add(card);
        }
    }

    @NonNull
    @Override
    public NewDeclareHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_declare_carlist,parent,false);
        return new NewDeclareHistoryViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull NewDeclareHistoryViewHolder holder, int position) {
        // Fresh nested adapters are built on each bind, all over the shared lists, so every row
        // shows identical cards.
        TextCardAdapter discradedCardsList = new TextCardAdapter(discardedCard, context, true);
        TextCardAdapter pickedCardsList = new TextCardAdapter(pickedCards, context, true);
        TextCardAdapter tableCardList = new TextCardAdapter(tableCards, context, true);
        holder.discardedCardList.setAdapter(discradedCardsList);
        holder.pickedCardList.setAdapter(pickedCardsList);
        holder.tableCardList.setAdapter(tableCardList);
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at 9 and does not depend on the players list.
        return 9;
    }
}
