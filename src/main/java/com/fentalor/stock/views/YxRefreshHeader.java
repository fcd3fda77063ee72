/*
 * Builds a SmartRefreshLayout header in code, a row with a small spinner and a 13 sp text, and
 * maps the layout's refresh states to texts, showing the spinner only while a refresh runs.
 * onFinish shows success or failure, and show() is the one place that sets text and spinner
 * together.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fentalor.stock.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The app's pull-to-refresh header: a line of text that follows the refresh state, with a
 * spinner while refreshing.
 */
public class YxRefreshHeader extends SimpleComponent implements RefreshHeader {

    private final TextView titleText;
    private final ProgressBar progressBar;

    public YxRefreshHeader(Context context) {
        super(context, null, 0);
        // Translate makes the header move with the pulled content.
        mSpinnerStyle = SpinnerStyle.Translate;
        // 16 dp of vertical padding around the row; the text's gap before it is half of that, 8
        // dp.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // Hidden until a refresh starts.
        progressBar.setVisibility(View.GONE);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleText.setPadding(padding / 2, 0, 0, 0);
        titleText.setText(R.string.refresh_header_pulling);
        content.addView(progressBar);
        content.addView(titleText);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                show(R.string.refresh_header_pulling, false);
                break;
            case ReleaseToRefresh:
                show(R.string.refresh_header_release, false);
                break;
            case RefreshReleased:
            case Refreshing:
                show(R.string.refresh_header_refreshing, true);
                break;
            // Other states leave the text as it is, so the result shown by onFinish is not
            // overwritten.
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        show(success ? R.string.refresh_header_finish : R.string.refresh_header_failed, false);
        // The layout waits this many milliseconds, with the result text showing, before it closes
        // the header.
        return 500;
    }

    private void show(int textRes, boolean refreshing) {
        titleText.setText(textRes);
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }
}
