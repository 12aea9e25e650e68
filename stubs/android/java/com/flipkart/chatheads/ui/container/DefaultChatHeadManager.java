// Stand-in for the chat heads library (com.flipkart.chatheads) written for this project: a small working replacement.
package com.flipkart.chatheads.ui.container;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flipkart.chatheads.ui.ChatHead;
import com.flipkart.chatheads.ui.ChatHeadArrangement;
import com.flipkart.chatheads.ui.ChatHeadViewAdapter;
import com.flipkart.chatheads.ui.MaximizedArrangement;
import com.flipkart.chatheads.ui.MinimizedArrangement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One head per key in a row, over a frame that holds the active head's view while maximized. Tapping
 * a head maximizes it, tapping the shown one again minimizes.
 */
public class DefaultChatHeadManager<T extends Serializable> {
    private final Context context;
    private final WindowManagerContainer container;
    private final LinearLayout root;
    private final LinearLayout headRow;
    private final FrameLayout content;
    private final Map<T, ChatHead<T>> chatHeads = new LinkedHashMap<>();
    private ChatHeadViewAdapter<T> viewAdapter;
    private ChatHeadArrangement activeArrangement = new MinimizedArrangement();
    private ChatHead<T> activeHead;
    private ChatHead<T> attachedHead;

    public DefaultChatHeadManager(Context context, WindowManagerContainer container) {
        this.context = context;
        this.container = container;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        headRow = new LinearLayout(context);
        root.addView(headRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(context);
        content.setVisibility(View.GONE);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setViewAdapter(ChatHeadViewAdapter<T> viewAdapter) {
        this.viewAdapter = viewAdapter;
    }

    /**
     * isSticky and animated are ignored here: the head appears at once in a fixed row, where the
     * library's heads float and animate.
     */
    public ChatHead<T> addChatHead(T key, boolean isSticky, boolean animated) {
        ChatHead<T> chatHead = chatHeads.get(key);
        if (chatHead != null) {
            return chatHead;
        }
        chatHead = new ChatHead<>(context, key);
        chatHead.setImageDrawable(viewAdapter.getChatHeadDrawable(key));
        final ChatHead<T> clicked = chatHead;
        chatHead.setOnClickListener(v -> onChatHeadClicked(clicked));
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        headRow.addView(chatHead, new LinearLayout.LayoutParams(size, size));
        chatHeads.put(key, chatHead);
        if (activeHead == null) {
            activeHead = chatHead;
        }
        container.show(root, activeArrangement instanceof MaximizedArrangement);
        return chatHead;
    }

    public ChatHead<T> findChatHeadByKey(T key) {
        return chatHeads.get(key);
    }

    /** Puts the head first in the row and makes it the one a maximized arrangement shows. */
    public void bringToFront(ChatHead<T> chatHead) {
        headRow.removeView(chatHead);
        headRow.addView(chatHead, 0);
        activeHead = chatHead;
        setArrangement(activeArrangement.getClass(), null);
    }

    /** Raises the head's badge by one, or clears it. */
    public void updateCountOfChatHead(T key, boolean increase) {
        ChatHead<T> chatHead = chatHeads.get(key);
        if (chatHead != null) {
            chatHead.setUnreadCount(increase ? chatHead.getUnreadCount() + 1 : 0);
        }
    }

    public void reloadDrawable(T key) {
        ChatHead<T> chatHead = chatHeads.get(key);
        if (chatHead != null) {
            chatHead.setImageDrawable(viewAdapter.getChatHeadDrawable(key));
        }
    }

    public ChatHeadArrangement getActiveArrangement() {
        return activeArrangement;
    }

    /**
     * The extras are ignored, and any class but MaximizedArrangement counts as minimized; the
     * library activates an arrangement of the given class and hands it the extras.
     */
    public void setArrangement(Class<? extends ChatHeadArrangement> arrangement, Bundle extras) {
        boolean maximized = arrangement == MaximizedArrangement.class;
        activeArrangement = maximized ? new MaximizedArrangement() : new MinimizedArrangement();
        if (attachedHead != null && (!maximized || attachedHead != activeHead)) {
            ChatHead<T> detached = attachedHead;
            attachedHead = null;
            viewAdapter.detachView(detached.getKey(), detached, content);
        }
        if (maximized && activeHead != null && attachedHead == null) {
            attachedHead = activeHead;
            viewAdapter.attachView(activeHead.getKey(), activeHead, content);
        }
        content.setVisibility(maximized ? View.VISIBLE : View.GONE);
        if (!chatHeads.isEmpty()) {
            container.show(root, maximized);
        }
    }

    /**
     * userTriggered is ignored here, since there is no listener to tell.
     */
    public void removeChatHead(T key, boolean userTriggered) {
        ChatHead<T> chatHead = chatHeads.remove(key);
        if (chatHead == null) {
            return;
        }
        if (attachedHead == chatHead) {
            attachedHead = null;
        }
        viewAdapter.removeView(key, chatHead, content);
        headRow.removeView(chatHead);
        if (chatHeads.isEmpty()) {
            activeHead = null;
            container.removeView(root);
        } else {
            if (activeHead == chatHead) {
                activeHead = chatHeads.values().iterator().next();
            }
            setArrangement(activeArrangement.getClass(), null);
        }
    }

    public void removeAllChatHeads(boolean userTriggered) {
        for (T key : new ArrayList<>(chatHeads.keySet())) {
            removeChatHead(key, userTriggered);
        }
    }

    private void onChatHeadClicked(ChatHead<T> chatHead) {
        if (activeArrangement instanceof MaximizedArrangement && chatHead == activeHead) {
            setArrangement(MinimizedArrangement.class, null);
        } else {
            activeHead = chatHead;
            setArrangement(MaximizedArrangement.class, null);
        }
    }
}
