package com.fentalor.stock.module.quote.market.view.capital;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fentalor.stock.module.quote.api.response.CapitalFlowKlineResponse;
import com.fentalor.stock.utils.YXUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The daily Stock Connect net-flow chart (series HKSCHS): one bar a day, inflows up and outflows
 * down, the newest day at the right. Pages of older days are put in front as they arrive.
 * Dragging sideways moves through the days; reaching the oldest day asks for more. A long press
 * shows a cross on a day (reported to the cross callback, null when it goes).
 */
public class CapitalFlowLayout extends View {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnCrossCallBack {
        /** The day under the cross, or null when the cross is gone. */
        void onCross(CapitalFlowKlineResponse.KlineBean moved);
    }

    private static final String SERIES = "HKSCHS";
    private static final int VISIBLE_DAYS = 30;

    private final Map<String, List<CapitalFlowKlineResponse.KlineBean>> series = new LinkedHashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLoadMoreListener loadMoreListener;
    private OnCrossCallBack crossCallBack;
    /** Days hidden at the right (0 = the newest day shows). */
    private int scrollDays;
    private float downX;
    private CapitalFlowKlineResponse.KlineBean cross;
    private final Runnable longPress = () -> showCross(downX);

    public CapitalFlowLayout(Context context) {
        this(context, null);
    }

    public CapitalFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnCrossCallBack(OnCrossCallBack callBack) {
        crossCallBack = callBack;
    }

    /** Puts a page of older days (or the first page) in front of the days held. */
    public void setData(CapitalFlowKlineResponse response) {
        if (response == null || response.getCodeKlineList() == null) {
            return;
        }
        for (CapitalFlowKlineResponse.CodeKlineListBean bean : response.getCodeKlineList()) {
            List<CapitalFlowKlineResponse.KlineBean> held = series.computeIfAbsent(bean.getCode(), c -> new ArrayList<>());
            if (bean.getKlineList() != null) {
                held.addAll(0, bean.getKlineList());
            }
        }
        invalidate();
    }

    public void clear() {
        series.clear();
        scrollDays = 0;
        cross = null;
        invalidate();
    }

    /** The days held of a series, oldest first. */
    public List<CapitalFlowKlineResponse.KlineBean> getDays(String code) {
        List<CapitalFlowKlineResponse.KlineBean> days = series.get(code);
        return days == null ? new ArrayList<>() : days;
    }

    /** Moves by days (positive: towards older days); reaching the oldest day asks for more. */
    public void scrollByDays(int days) {
        int held = getDays(SERIES).size();
        scrollDays = Math.max(0, Math.min(scrollDays + days, Math.max(0, held - VISIBLE_DAYS)));
        if (days > 0 && scrollDays >= held - VISIBLE_DAYS && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
        invalidate();
    }

    private List<CapitalFlowKlineResponse.KlineBean> visible() {
        List<CapitalFlowKlineResponse.KlineBean> days = getDays(SERIES);
        int end = days.size() - scrollDays;
        return days.subList(Math.max(0, end - VISIBLE_DAYS), Math.max(0, end));
    }

    private void showCross(float x) {
        List<CapitalFlowKlineResponse.KlineBean> shown = visible();
        if (shown.isEmpty() || getWidth() == 0) {
            return;
        }
        int index = Math.min(shown.size() - 1, Math.max(0, (int) (x / getWidth() * VISIBLE_DAYS)));
        cross = shown.get(index);
        if (crossCallBack != null) {
            crossCallBack.onCross(cross);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                postDelayed(longPress, 500);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (cross != null) {
                    showCross(event.getX());
                } else if (getWidth() > 0 && Math.abs(event.getX() - downX) > getWidth() / (float) VISIBLE_DAYS) {
                    removeCallbacks(longPress);
                    int days = (int) ((event.getX() - downX) / (getWidth() / (float) VISIBLE_DAYS));
                    downX = event.getX();
                    scrollByDays(days);
                }
                return true;
            default:
                removeCallbacks(longPress);
                if (cross != null) {
                    cross = null;
                    if (crossCallBack != null) {
                        crossCallBack.onCross(null);
                    }
                    invalidate();
                }
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<CapitalFlowKlineResponse.KlineBean> shown = visible();
        if (shown.isEmpty() || getWidth() == 0) {
            return;
        }
        double max = 1;
        for (CapitalFlowKlineResponse.KlineBean day : shown) {
            max = Math.max(max, Math.abs(day.value));
        }
        float slot = getWidth() / (float) VISIBLE_DAYS;
        float middle = getHeight() / 2f;
        for (int i = 0; i < shown.size(); i++) {
            CapitalFlowKlineResponse.KlineBean day = shown.get(i);
            float h = (float) (day.value / max * middle);
            paint.setColor(YXUtils.getPriceColorForChange(day.value));
            canvas.drawRect(i * slot + 1, Math.min(middle, middle - h), (i + 1) * slot - 1, Math.max(middle, middle - h), paint);
            if (day == cross) {
                paint.setColor(0xFF757575);
                canvas.drawLine(i * slot + slot / 2, 0, i * slot + slot / 2, getHeight(), paint);
            }
        }
    }
}
