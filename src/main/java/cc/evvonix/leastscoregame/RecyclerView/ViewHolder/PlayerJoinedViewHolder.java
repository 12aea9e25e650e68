/*
 * Holds one row of the joined-players list: the whole item view, plus the name label and initials
 * label that PlayerJoinedViewAdapter fills in when it binds the row.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.R;

public class PlayerJoinedViewHolder extends RecyclerView.ViewHolder {
    
    public View layoutView;
    public TextView playerName;
    public TextView initialsData;
    
    public PlayerJoinedViewHolder(View layoutView, Context context) {
        super(layoutView);
        this.layoutView = layoutView;
        this.playerName = layoutView.findViewById(R.id.playerName);
        this.initialsData = layoutView.findViewById(R.id.initialsData);
    }
}
