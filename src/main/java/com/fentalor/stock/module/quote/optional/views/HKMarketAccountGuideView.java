package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * The guide shown instead of realtime-only content to users on delayed HK quotes: it names the
 * realtime quote level they lack.
 */
public class HKMarketAccountGuideView extends TextView {

    public HKMarketAccountGuideView(Context context) {
        this(context, null);
    }

    public HKMarketAccountGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void injectData() {
        setText(R.string.hk_level_guide);
    }
}
