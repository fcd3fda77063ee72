package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The radio buttons of a title bar (one screen's views side by side).
 */
public class TitleRadioGroup extends RadioGroup {

    public TitleRadioGroup(Context context) {
        super(context);
    }

    public TitleRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
