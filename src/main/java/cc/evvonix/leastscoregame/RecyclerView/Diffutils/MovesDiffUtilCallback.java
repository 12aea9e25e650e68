/*
 * Decides how the move-history list of players changes between two snapshots, treating a null list
 * as empty. Rows are matched by player id. A matched row counts as changed when its boot-button
 * flag, playing state or current-player state differs, or when its last move's thrown cards or
 * picked card differ.
 */
package cc.evvonix.leastscoregame.RecyclerView.Diffutils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import cc.evvonix.leastscoregame.Models.Move;
import cc.evvonix.leastscoregame.Models.Player;

import java.util.LinkedList;

public class MovesDiffUtilCallback extends DiffUtil.Callback{
    LinkedList<Player> newList,oldList;

    public MovesDiffUtilCallback(LinkedList<Player>newList,LinkedList<Player>oldList){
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
        // Identity is the player id alone, so a player whose data changes keeps its row and is
        // rebound rather than removed and reinserted.
        return oldList.get(oldPosition).getId() == newList.get(newPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        //compare lastMove of both old and new
        {
            Player oldPlayer = oldList.get(oldPosition);
            Player newPlayer = newList.get(newPosition);
            Move lastMoveOld = oldPlayer.getLastMove();
            Move lastMoveNew = newPlayer.getLastMove();
            // a change of the boot button visibility must rebind the row
            if(oldPlayer.isShowBootPlayer() !=newPlayer.isShowBootPlayer())
                return false;
            // Both players must have a non-null last move. A null thrown list on the new side
            // always counts as changed. A null on the old side with a non-null new list falls
            // through as unchanged: old null and new [c1] does not return false here.
            if (lastMoveNew.getThrownCardList() != null ) {
                if(lastMoveOld.getThrownCardList() != null && !lastMoveOld.getThrownCardList().equals(lastMoveNew.getThrownCardList())){
                    return false;
                }
            } else {
               return false;
            }
            // The picked card follows the same rule: a null new card forces a rebind, but a null
            // old card does not.
            if (lastMoveNew.getPickedCard() != null ) {
                if(lastMoveOld.getPickedCard() != null && !lastMoveOld.getPickedCard().equals(lastMoveNew.getPickedCard())){
                    return false;
                }
            } else {
                return false;
            }
            if (oldPlayer.isPlaying() != newPlayer.isPlaying()) {
                return false;
            }
            if (oldPlayer.isCurrentPlayer() != newPlayer.isCurrentPlayer()) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
