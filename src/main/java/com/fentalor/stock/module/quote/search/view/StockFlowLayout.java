/*
 * A vertical block that inflates a header (title, more and clear views) and appends a FlowView
 * holding one chip per stock. resetStocks replaces all the chips, and a chip click goes through
 * whatever CallBack is set at click time, so setCallBack can come before or after. foldFlow sets
 * the folded flag, marks the more view selected when unfolded and requests a new layout.
 * FlowView.onMeasure stores each chip's position in the chip's tag, and onLayout reads that tag
 * back, so layout depends on a measure pass having run first.
 */
package com.fentalor.stock.module.quote.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * A titled block of stock chips that wrap into lines (search history, popular searches): a tap
 * on a chip reports its stock; folded, it shows at most two lines; "more" and "clear" are left
 * to the caller.
 */
public class StockFlowLayout extends LinearLayout {

    public interface CallBack {
        void onStockClick(Stock stock);
    }

    /**
     * Line limit while folded. FlowView counts lines starting from 1.
     */
    private static final int FOLDED_LINES = 2;

    private final TextView titleView;
    private final View moreView;
    private final View clearView;
    private final FlowView flow;
    private CallBack callBack;

    public StockFlowLayout(Context context) {
        this(context, null);
    }

    public StockFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_stock_flow, this, true);
        titleView = findViewById(R.id.tv_flow_title);
        moreView = findViewById(R.id.iv_flow_more);
        clearView = findViewById(R.id.iv_flow_clear);
        flow = new FlowView(context);
        addView(flow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public View getMoreV() {
        return moreView;
    }

    public View getClearV() {
        return clearView;
    }

    public void showClear(boolean show) {
        clearView.setVisibility(show ? VISIBLE : GONE);
    }

    public void resetStocks(List<Stock> stocks) {
        flow.removeAllViews();
        for (Stock stock : stocks) {
            TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_stock_chip, flow, false);
            chip.setText(stock.getName());
            chip.setOnClickListener(v -> {
                // A click before any callback has been set does nothing.
                if (callBack != null) {
                    callBack.onStockClick(stock);
                }
            });
            flow.addView(chip);
        }
    }

    public void foldFlow(boolean fold) {
        flow.folded = fold;
        moreView.setSelected(!fold);
        flow.requestLayout();
    }

    public boolean isFold() {
        return flow.folded;
    }

    /** Lays its children out left to right, wrapping; folded, lines past the second are hidden. */
    private static class FlowView extends ViewGroup {
        /**
         * Starts folded, so a new block shows at most two lines until foldFlow(false) is called.
         */
        boolean folded = true;

        FlowView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // An 8dp gap between chips and between lines, converted to pixels by screen density.
            // For example, density 3 gives 24px.
            int gap = (int) (8 * getResources().getDisplayMetrics().density);
            int x = 0;
            int y = 0;
            int lineHeight = 0;
            int lines = 1;
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // A chip may be at most the full width, and its height is unconstrained.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (x > 0 && x + child.getMeasuredWidth() > width) {
                    x = 0;
                    y += lineHeight + gap;
                    lineHeight = 0;
                    lines++;
                }
                boolean shown = !folded || lines <= FOLDED_LINES;
                // The position is stored in the chip's tag, keyed by the tv_flow_title id. A chip
                // past the second line while folded gets null and adds nothing to the height.
                child.setTag(R.id.tv_flow_title, shown ? new int[]{x, y} : null);
                if (shown) {
                    lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
                    // height tracks the bottom of the last shown line. With no chips it stays 0,
                    // so the view is only as tall as its bottom padding.
                    height = y + lineHeight;
                }
                x += child.getMeasuredWidth() + gap;
            }
            setMeasuredDimension(width, height + getPaddingBottom());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int[] at = (int[]) child.getTag(R.id.tv_flow_title);
                if (at == null) {
                    // A hidden chip gets a zero-size frame at the origin, so it draws nothing but
                    // stays a child. Unfolding then needs only a new measure pass.
                    child.layout(0, 0, 0, 0);
                } else {
                    child.layout(at[0], at[1], at[0] + child.getMeasuredWidth(), at[1] + child.getMeasuredHeight());
                }
            }
        }
    }
}
