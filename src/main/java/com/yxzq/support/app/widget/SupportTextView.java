/*
 * Adds nothing to AppCompatTextView: each of its three constructors passes its arguments straight
 * to the matching super constructor, which lets code and layout inflation create it.
 */
package com.yxzq.support.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The framework's plain TextView used in its own widgets' layouts.
 */
public class SupportTextView extends AppCompatTextView {
    public SupportTextView(Context context) {
        super(context);
    }

    public SupportTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SupportTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
