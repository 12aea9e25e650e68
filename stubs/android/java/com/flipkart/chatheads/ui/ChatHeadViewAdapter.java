// Stand-in for the chat heads library (com.flipkart.chatheads) written for this project: a small working replacement.
package com.flipkart.chatheads.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/** The app's side: it adds its view to parent in attachView and takes it out in detachView and removeView. */
public interface ChatHeadViewAdapter<T> {

    View attachView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parent);

    void detachView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parent);

    void removeView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parent);

    Drawable getChatHeadDrawable(T key);
}
