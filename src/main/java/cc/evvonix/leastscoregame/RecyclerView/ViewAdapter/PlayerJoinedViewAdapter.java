/*
 * Shows the players who have joined as a list: each row gets the player's name and the name's
 * first character. The adapter keeps its own LinkedList of players, which is filled at
 * construction and replaced by updatePlayersList. That method works out the row changes with
 * DiffUtil, so RecyclerView animates only the rows that changed.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Player;
import cc.evvonix.leastscoregame.R;
import cc.evvonix.leastscoregame.RecyclerView.Diffutils.PlayersJoinedDiffUtil;
import cc.evvonix.leastscoregame.RecyclerView.ViewHolder.PlayerJoinedViewHolder;

import java.util.LinkedList;
import java.util.List;

public class PlayerJoinedViewAdapter extends RecyclerView.Adapter<PlayerJoinedViewHolder> {
    
    private final List<Player> players;
    private final Context context;
    
    
    public PlayerJoinedViewAdapter(LinkedList<Player> players, Context context) {
        this.context = context;
        // The caller's list is copied into a separate list, so later changes to the caller's list
        // don't change what the adapter reports until updatePlayersList is called.
        this.players = new LinkedList<>();
        this.players.addAll(players);
    }
    
    @NonNull
    @Override
    public PlayerJoinedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.player_joined_list, parent, false);
        return new PlayerJoinedViewHolder(layoutView, this.context);
    }
    
    @Override
    public void onBindViewHolder(PlayerJoinedViewHolder holder, int position) {
        Player player = players.get(position);
        holder.playerName.setText(player.getName());
        // The initial is the name's first character, so an empty name makes substring(0, 1) throw;
        // names are assumed to be non-empty.
        holder.initialsData.setText(player.getName().substring(0, 1));
    }
    
    @Override
    public int getItemCount() {
        return this.players.size();
    }
    
    public void updatePlayersList(LinkedList<Player> players){
        // The diff is calculated before the stored list is replaced, so it compares the rows on
        // screen with the incoming rows. The changes are sent to the RecyclerView only after the
        // swap, so any row it rebinds reads the new player.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new PlayersJoinedDiffUtil(players, this.players));
        this.players.clear();
        this.players.addAll(players);
        diffResult.dispatchUpdatesTo(this);
    }
}
