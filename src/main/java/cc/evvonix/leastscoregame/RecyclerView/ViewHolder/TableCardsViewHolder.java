/*
 * Holds one table-card row. TableCardsAdapter puts its tap listener and animations on cardImage,
 * which is found once here by id.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.R;

public class TableCardsViewHolder extends RecyclerView.ViewHolder{
	
	public View layoutView;
	public ImageView cardImage;
	
	public TableCardsViewHolder(@NonNull View itemView) {
		super(itemView);
		this.layoutView = itemView;
		this.cardImage  = layoutView.findViewById(R.id.cardImage);
	}
}
