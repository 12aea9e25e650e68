/*
 * Holds one card row: the item view and the ImageView, found by id, where the card image is drawn.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.R;

public class PlayesCardViewHolder extends RecyclerView.ViewHolder{
	
	public ImageView cardImage;
	public View layoutView;
	
	public PlayesCardViewHolder(@NonNull View itemView) {
		super(itemView);
		this.layoutView = itemView;
		this.cardImage  = layoutView.findViewById(R.id.cardImage);
	}
}
