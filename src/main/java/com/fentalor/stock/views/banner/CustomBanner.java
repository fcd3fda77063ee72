package com.fentalor.stock.views.banner;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * A paged banner: pages made by a BannerPageAdapter from a list, turned every few seconds while
 * turning is on, with an optional row of dots. Taps and page changes go to the listener.
 */
public class CustomBanner<T> extends FrameLayout {

    /** Makes and binds the view of one page. */
    public interface BannerPageAdapter<T> {
        View createView(Context context, int position);

        void bindView(Context context, View view, int position, T data);
    }

    /** Told which page shows and which was tapped. */
    public interface BannerPageStateListener<T> {
        void onPageSelected(int position, T item);

        void onPageClick(int position, T item);
    }

    public enum IndicatorStyle { NONE, ORDINARY }

    private final BannerPager pager;
    private final LinearLayout indicator;
    private final Adapter adapter = new Adapter();
    private BannerPageAdapter<T> pageAdapter;
    private List<T> data = new ArrayList<>();
    private BannerPageStateListener<T> listener;
    private IndicatorStyle indicatorStyle = IndicatorStyle.ORDINARY;
    private long turningTime;
    private boolean turning;
    private boolean scrollable = true;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (turning && adapter.getCount() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount(), true);
                postDelayed(this, turningTime);
            }
        }
    };

    public CustomBanner(Context context) {
        this(context, null);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new BannerPager(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        lp.bottomMargin = dp(6);
        addView(indicator, lp);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (listener != null && position < data.size()) {
                    listener.onPageSelected(position, data.get(position));
                }
            }
        });
    }

    private int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("unchecked")
    public CustomBanner<T> setPages(BannerPageAdapter<T> pageAdapter, List data) {
        this.pageAdapter = pageAdapter;
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
        return this;
    }

    public CustomBanner<T> setOnPageStateChangeListener(BannerPageStateListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public CustomBanner<T> startTurning(long turningTime) {
        this.turningTime = turningTime;
        turning = true;
        removeCallbacks(turn);
        postDelayed(turn, turningTime);
        return this;
    }

    public CustomBanner<T> stopTurning() {
        turning = false;
        removeCallbacks(turn);
        return this;
    }

    public boolean isTurning() {
        return turning;
    }

    /** Whether the user may swipe between pages. */
    public CustomBanner<T> setScroll(boolean scrollable) {
        this.scrollable = scrollable;
        return this;
    }

    public CustomBanner<T> setIndicatorStyle(IndicatorStyle style) {
        indicatorStyle = style;
        updateIndicator();
        return this;
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        updateIndicator();
    }

    private void updateIndicator() {
        indicator.removeAllViews();
        if (indicatorStyle == IndicatorStyle.NONE || data.size() < 2) {
            indicator.setVisibility(GONE);
            return;
        }
        indicator.setVisibility(VISIBLE);
        for (int i = 0; i < data.size(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundColor(i == pager.getCurrentItem() ? 0xFFFFFFFF : 0x80FFFFFF);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(turn);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turn);
            postDelayed(turn, turningTime);
        }
    }

    private final class BannerPager extends ViewPager {
        BannerPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return scrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scrollable && super.onTouchEvent(ev);
        }
    }

    private final class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageAdapter == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pageAdapter.createView(container.getContext(), position);
            T item = data.get(position);
            pageAdapter.bindView(container.getContext(), view, position, item);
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
            container.removeView((View) object);
        }
    }
}
