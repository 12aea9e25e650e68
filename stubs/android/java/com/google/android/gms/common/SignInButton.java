// Stand-in for the Google Sign-In button (play-services-base) written for this project.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/** A plain button reading "Sign in with Google", inflated from a layout. */
public class SignInButton extends Button {
    public static final int COLOR_LIGHT = 1;
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSize(SIZE_WIDE);
    }

    public void setColorScheme(int colorScheme) {
        boolean light = colorScheme == COLOR_LIGHT;
        setBackgroundColor(light ? Color.WHITE : Color.rgb(66, 133, 244));
        setTextColor(light ? Color.DKGRAY : Color.WHITE);
    }

    public void setSize(int buttonSize) {
        // Any size but SIZE_WIDE reads "Sign in"; the library's icon-only size shows no text.
        setText(buttonSize == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }
}
