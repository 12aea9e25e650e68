/*
 * Holds the views of one declare row: the player's name, a total, and a nested list of cards. The
 * constructor gives the nested list a horizontal LinearLayoutManager, so the cards scroll sideways
 * inside the row. The Context is used only to build that layout manager.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.R;

public class DeclareCardsViewHolder extends RecyclerView.ViewHolder {
	
	public View layoutView;
	public RecyclerView declaredList;
	public TextView usersName;
	public TextView totalTxt;
	
	public DeclareCardsViewHolder(@NonNull View itemView, Context context) {
		super(itemView);
		this.layoutView = itemView;
		this.declaredList = itemView.findViewById(R.id.declaredList);
		// The nested list needs its own layout manager, or it lays out no children at all.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		this.declaredList.setLayoutManager(linearLayoutManager);
		this.usersName = itemView.findViewById(R.id.usersName);
		this.totalTxt = itemView.findViewById(R.id.totalTxt);
	}
}
