/*
 * Holds one declare-history row with three nested card lists, for the table, picked and discarded
 * cards. The constructor looks up each list by id and gives it its own horizontal
 * LinearLayoutManager, so the cards in the row scroll sideways. The Context is needed only to
 * build those managers.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.R;

public class NewDeclareHistoryViewHolder extends RecyclerView.ViewHolder {
	
	public RecyclerView tableCardList;
	public RecyclerView pickedCardList;
	public View layoutView;
	public RecyclerView discardedCardList;
	public TextView usersName;
	public TextView totalTxt;
	
	public NewDeclareHistoryViewHolder(@NonNull View itemView, Context context) {
		super(itemView);
		tableCardList = itemView.findViewById(R.id.tableCardList);
		// A layout manager is created for each of the three lists because one LinearLayoutManager
		// cannot serve more than one RecyclerView.
		LinearLayoutManager linearLayoutManager =
			new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		tableCardList.setLayoutManager(linearLayoutManager);
		this.pickedCardList = itemView.findViewById(R.id.pickedList);
		this.discardedCardList = itemView.findViewById(R.id.discardedList);
		LinearLayoutManager linearLayoutManager1 =
			new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		this.pickedCardList.setLayoutManager(linearLayoutManager1);
		LinearLayoutManager linearLayoutManager2 =
			new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		this.discardedCardList.setLayoutManager(linearLayoutManager2);
	}
}
