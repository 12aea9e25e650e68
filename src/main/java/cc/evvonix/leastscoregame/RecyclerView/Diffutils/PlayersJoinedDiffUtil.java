/*
 * Diffs two lists of joined players by id, treating a null list as empty. Contents are never
 * reported equal, so every player present in both lists is rebound on each update. Players that
 * appear or vanish by id become inserts or removals.
 */
package cc.evvonix.leastscoregame.RecyclerView.Diffutils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import cc.evvonix.leastscoregame.Models.Player;

import java.util.List;

public class PlayersJoinedDiffUtil extends DiffUtil.Callback{
    List<Player> newList ,oldList;

    public PlayersJoinedDiffUtil(List<Player> newList,List<Player> oldList){
        this.newList =newList;
        this.oldList =oldList;
    }

    @Override
    public int getOldListSize() {
        return (oldList != null) ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return (newList != null) ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        return oldList.get(oldPosition).getId() == newList.get(newPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // Returning false makes DiffUtil notify a change for every matched row, whatever its field
        // values.
        return false;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
