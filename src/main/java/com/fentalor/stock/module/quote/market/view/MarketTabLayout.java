/*
 * Builds one TextView tab per page of a ViewPager's adapter and keeps their look in step with the
 * pager's current page. setViewPager reads the page count and titles once, so the adapter must be
 * set before it is called. It also registers a page listener, so every page change and every
 * setter call runs updateTabs. updateTabs restyles all tabs from the shared viewPager, alwaysBold
 * and colour fields.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The market screen's tab strip: one title per page of a ViewPager; a tap shows that page and the
 * current page's title takes the selected colour (and bold, unless always bold).
 */
public class MarketTabLayout extends LinearLayout {
    private ViewPager viewPager;
    private boolean alwaysBold;
    /**
     * These default colours apply until setTextSelectColor is called; the unselected colour has no
     * setter.
     */
    private int textSelectColor = 0xFF212121;
    private int textUnselectColor = 0xFF9E9E9E;

    public MarketTabLayout(Context context) {
        this(context, null);
    }

    public MarketTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setAlwaysBold(boolean alwaysBold) {
        this.alwaysBold = alwaysBold;
        updateTabs();
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        updateTabs();
    }

    public int getTextUnselectColor() {
        return textUnselectColor;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Old tabs are cleared, so a repeat call rebuilds the strip for the new pager's adapter.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter yields no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            // The index is copied into a final local so that each click lambda keeps its own page.
            final int page = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        updateTabs();
    }

    private void updateTabs() {
        // Before any pager is set, index 0 counts as the selected tab.
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == current;
            tab.setSelected(selected);
            tab.setTextColor(selected ? textSelectColor : textUnselectColor);
            // Bold marks the selected tab unless alwaysBold is set; then every tab is bold and
            // only the colour marks the selection.
            tab.setTypeface(selected || alwaysBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
