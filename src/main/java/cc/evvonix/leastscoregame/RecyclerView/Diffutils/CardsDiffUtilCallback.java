/*
 * Supplies DiffUtil with the rules for comparing two card lists, where a null list counts as
 * empty. Two cards are the same item when their getRankSuite values are equal. Matched cards are
 * always reported as having unchanged contents, so the diff holds only inserts, removals and
 * moves.
 */
package cc.evvonix.leastscoregame.RecyclerView.Diffutils;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import cc.evvonix.leastscoregame.Models.Card;

import java.util.ArrayList;

public class CardsDiffUtilCallback extends DiffUtil.Callback{
    ArrayList<Card>newList,oldList;

    public CardsDiffUtilCallback(ArrayList<Card>newList,ArrayList<Card>oldList){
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
        // Both lists are non-null here, because DiffUtil asks only for positions below the
        // reported sizes and a null list reports size 0.
        return oldList.get(oldPosition).getRankSuite().equals(newList.get(newPosition).getRankSuite());
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return true;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {

        Bundle diff = new Bundle();
        if (diff.size()  == 0) {
            return null;
        }

        return diff;
    }
}
