/*
 * Holds one text-card row for TextCardAdapter: the whole item view, hidden for null entries, the
 * text label, and the deck image that shows in place of the text.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.R;

public class TextCardHolder extends RecyclerView.ViewHolder{
	
	public View layoutView;
	public TextView rctextView;
	public ImageView deckImg;
	
	public TextCardHolder(@NonNull View itemView, Context context) {
		super(itemView);
		this.layoutView = itemView;
		this.rctextView = itemView.findViewById(R.id.rctextView);
		this.deckImg = itemView.findViewById(R.id.deckImg);
	}
}
