/*
 * Shows the caller's list as ViewPager pages built by a BannerPageAdapter, with a dot row over the
 * bottom edge. A main-thread Runnable moves one page forward every interval and reposts itself
 * while turning is on; detaching drops the pending post and reattaching posts it again. Page
 * selection refreshes the dots and tells the listener, and every data change must go through
 * notifyDataSetChanged, which rebuilds pages and dots from the same list reference.
 */
package com.fentalor.stock.views.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged banner: pages made by a BannerPageAdapter from a data list the caller keeps (and refills
 * before notifyDataSetChanged), turned automatically every given interval, swipeable unless
 * scrolling is off, with an optional row of page dots.
 */
public class CustomBanner<T> extends FrameLayout {

    /** Makes and fills one page view. */
    public interface BannerPageAdapter<T> {
        View createView(Context context, int position);

        void bindView(Context context, View view, int position, T data);
    }

    /** Taps on and turns to a page. */
    public interface BannerPageStateListener<T> {
        void onPageClick(int position, T data);

        void onPageSelected(int position, T data);
    }

    public enum IndicatorStyle { NONE, ORDINARY }

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerPageAdapter<T> pageAdapter;
    private BannerPageStateListener<T> listener;
    private List<T> data = new ArrayList<>();
    private long interval;
    private boolean turning;
    private boolean scroll = true;
    private IndicatorStyle indicatorStyle = IndicatorStyle.ORDINARY;

    /**
     * Wraps at the end: with 3 pages, page 2 moves to (2+1)%3 = 0. With fewer than two pages the
     * chain stops, and only startTurning or a reattach posts it again.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (turning && data.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size(), true);
                handler.postDelayed(this, interval);
            }
        }
    };

    public CustomBanner(Context context) {
        this(context, null);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With scroll off the pager neither intercepts nor handles touches, so swipes do nothing
        // while page views still get their clicks.
        pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return scroll && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return scroll && super.onTouchEvent(ev);
            }
        };
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Dots sit 6 dp above the bottom, centred.
        lp.bottomMargin = UIUtil.dip2px(6);
        addView(indicator, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                // Skips a position the current list no longer holds.
                if (listener != null && position < data.size()) {
                    listener.onPageSelected(position, data.get(position));
                }
            }
        });
    }

    /** The page maker and the list it shows (kept by reference). */
    public void setPages(BannerPageAdapter<T> adapter, List<T> data) {
        this.pageAdapter = adapter;
        // Kept by reference, so the caller's later edits show after notifyDataSetChanged.
        this.data = data;
        // A fresh adapter on each call resets the pager to these pages.
        pager.setAdapter(new Pages());
        updateIndicator();
    }

    public void setOnPageStateChangeListener(BannerPageStateListener<T> listener) {
        this.listener = listener;
    }

    public void startTurning(long interval) {
        this.interval = interval;
        turning = true;
        // Drops any pending post first, so repeated calls keep a single chain running at the new
        // interval.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, interval);
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turn);
    }

    public boolean isTurning() {
        return turning;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    public void setIndicatorStyle(IndicatorStyle style) {
        this.indicatorStyle = style;
        updateIndicator();
    }

    public int getCount() {
        return data.size();
    }

    public void notifyDataSetChanged() {
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
        updateIndicator();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops posts while off screen; turning stays true so onAttachedToWindow can restart the
        // chain.
        handler.removeCallbacks(turn);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            handler.removeCallbacks(turn);
            handler.postDelayed(turn, interval);
        }
    }

    private void updateIndicator() {
        indicator.removeAllViews();
        // Dots are rebuilt from scratch on each call, and the row is hidden for style NONE or
        // fewer than two pages.
        indicator.setVisibility(indicatorStyle == IndicatorStyle.NONE || data.size() < 2 ? GONE : VISIBLE);
        for (int i = 0; i < data.size(); i++) {
            View dot = new View(getContext());
            // The current page's dot is opaque white, the others the same white with partial
            // alpha.
            dot.setBackgroundColor(i == pager.getCurrentItem() ? 0xFFFFFFFF : 0x80FFFFFF);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtil.dip2px(6), UIUtil.dip2px(6));
            lp.leftMargin = UIUtil.dip2px(3);
            lp.rightMargin = UIUtil.dip2px(3);
            indicator.addView(dot, lp);
        }
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so edited items show.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page gets a new view, made and filled before it is added to the pager.
            View view = pageAdapter.createView(getContext(), position);
            T item = data.get(position);
            pageAdapter.bindView(getContext(), view, position, item);
            // Position and item are captured when the page is made; a data change recreates the
            // page, so they match what it shows.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPageClick(position, item);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are not reused; a destroyed view is only removed.
            container.removeView((View) object);
        }
    }
}
