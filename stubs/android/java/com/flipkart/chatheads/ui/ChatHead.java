// Stand-in for the chat heads library (com.flipkart.chatheads) written for this project: a small working replacement.
package com.flipkart.chatheads.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.io.Serializable;

/** One floating head: the adapter's drawable with the unread count drawn as a badge in its corner. */
public class ChatHead<T extends Serializable> extends ImageView {
    private final T key;
    private int unreadCount;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChatHead(Context context, T key) {
        super(context);
        this.key = key;
        badgePaint.setTextAlign(Paint.Align.CENTER);
    }

    public T getKey() {
        return key;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (unreadCount > 0) {
            float radius = getWidth() / 5f;
            float x = getWidth() - radius;
            badgePaint.setColor(Color.RED);
            canvas.drawCircle(x, radius, radius, badgePaint);
            badgePaint.setColor(Color.WHITE);
            badgePaint.setTextSize(radius * 1.2f);
            canvas.drawText(String.valueOf(unreadCount), x, radius * 1.4f, badgePaint);
        }
    }
}
