package com.noober.background.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.TextView;

/** Stand-in for the background library's view: a plain TextView (backgrounds come from the layout). */
public class BLTextView extends TextView {
    public BLTextView(Context context) {
        super(context);
    }

    public BLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
