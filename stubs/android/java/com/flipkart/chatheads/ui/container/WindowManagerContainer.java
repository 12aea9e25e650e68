// Stand-in for the chat heads library (com.flipkart.chatheads) written for this project: a small working replacement.
package com.flipkart.chatheads.ui.container;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/** Holds the heads' view in a window over other apps. */
public class WindowManagerContainer {
    private final WindowManager windowManager;
    private View windowView;

    public WindowManagerContainer(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Puts view in the window, or updates it: full screen and taking keys when maximized, else only as big as the heads. */
    void show(View view, boolean maximized) {
        int size = maximized ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                maximized ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        if (windowView == view) {
            windowManager.updateViewLayout(view, params);
        } else {
            windowManager.addView(view, params);
            windowView = view;
        }
    }

    /** Takes view out of the window, or out of its parent inside it; a view that is in neither is left alone. */
    public void removeView(View view) {
        if (view != null && view == windowView) {
            windowManager.removeView(view);
            windowView = null;
        } else if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
