/*
 * Shifts every RecyclerView item except the first to the left by 8% of the screen width, so each
 * item overlaps the one before it.
 */
package cc.evvonix.leastscoregame.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OverlapDecoration extends RecyclerView.ItemDecoration {

    private static final int vertOverlap  = -140;
    private Context context;

    public OverlapDecoration(Context context) {
        this.context=context;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {

        if(parent.getChildAdapterPosition(view) == 0)
            return;
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be an Activity, since the cast throws ClassCastException otherwise.
        Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        int width = metrics.widthPixels;
        // overlap each item with the previous one by 8% of the screen width
        int value=width*8/100;

        System.out.println("Value "+value);
        // On a 1080-pixel-wide screen, value is 1080*8/100 = 86 after integer division, so the
        // left offset of -86 pulls the item 86 pixels under its neighbor.
        rect.set(-value, 0 , 0, 0);

    }
}
