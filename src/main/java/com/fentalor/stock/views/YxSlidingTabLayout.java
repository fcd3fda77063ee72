package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.SlidingTabLayout;

/** The app's tab strip over a ViewPager (titles from the pager's page titles). */
public class YxSlidingTabLayout extends SlidingTabLayout {

    public YxSlidingTabLayout(Context context) {
        super(context);
    }

    public YxSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YxSlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
