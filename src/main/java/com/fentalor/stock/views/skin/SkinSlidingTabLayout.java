package com.fentalor.stock.views.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.views.YxSlidingTabLayout;

/** The tab strip of skinned screens (the skin stand-in restyles nothing). */
public class SkinSlidingTabLayout extends YxSlidingTabLayout {

    public SkinSlidingTabLayout(Context context) {
        super(context);
    }

    public SkinSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
