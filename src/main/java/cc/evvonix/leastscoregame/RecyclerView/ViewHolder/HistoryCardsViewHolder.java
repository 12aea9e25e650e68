/*
 * Holds the views of one history row: two nested card lists, labels for name, rank, total and auto
 * text, and several container views. The constructor looks each view up once by id and gives both
 * nested lists horizontal layout managers, so each row's card lists scroll sideways. The adapter
 * that binds this holder chooses what each view shows.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.R;

public class HistoryCardsViewHolder extends RecyclerView.ViewHolder {
	
	public View layoutView;
	public RecyclerView pickedCardList;
	public RecyclerView discardedCardList;
	public TextView notPlayed;
	public View historyLayout, discardedView, pickedView,  dummy1, dummy2;
	public TextView usersName, rankText, totalTxt, autoText;
	public View bootLayout;
	
	public HistoryCardsViewHolder(@NonNull View itemView, Context context) {
		super(itemView);
		this.layoutView = itemView;
		this.pickedCardList = itemView.findViewById(R.id.pickedList);
		this.discardedCardList = itemView.findViewById(R.id.discardedList);
		// A LayoutManager can be attached to only one RecyclerView, so each nested list gets its
		// own instance instead of sharing one.
		LinearLayoutManager linearLayoutManager1 =
			new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		this.pickedCardList.setLayoutManager(linearLayoutManager1);
		LinearLayoutManager linearLayoutManager2 =
			new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		this.discardedCardList.setLayoutManager(linearLayoutManager2);
		// The remaining lookups only cache views for the adapter; none of them is changed here.
		this.notPlayed = itemView.findViewById(R.id.notPlayed);
		this.historyLayout = itemView.findViewById(R.id.historyLayout);
		this.usersName = itemView.findViewById(R.id.usersName);
		this.rankText = itemView.findViewById(R.id.rankText);
		this.totalTxt = itemView.findViewById(R.id.totalTxt);
		this.discardedView = itemView.findViewById(R.id.discardView);
		this.pickedView = itemView.findViewById(R.id.pickView);
		this.dummy1 = itemView.findViewById(R.id.dummy1);
		this.dummy2 = itemView.findViewById(R.id.dummy2);
		this.bootLayout = itemView.findViewById(R.id.bootLayout);
		this.autoText = itemView.findViewById(R.id.autoText);
	}
}
