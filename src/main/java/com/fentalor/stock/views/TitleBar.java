package com.fentalor.stock.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * A screen's title bar: back button on the left (finishes the hosting Activity unless the caller
 * sets its own listener), centred title, an optional right text/icon button, and below it the
 * "no network" notice that shows while the device is offline.
 */
public class TitleBar extends LinearLayout {
    private final View leftView;
    private final TextView titleView;
    private final TextView rightView;
    private final TextView netNoticeView;
    private NotificationBar notificationBar;
    private final TextView leftRightView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftView = findViewById(R.id.title_bar_left);
        titleView = findViewById(R.id.title_bar_title);
        rightView = findViewById(R.id.title_bar_right);
        netNoticeView = findViewById(R.id.title_bar_net_notice);
        leftRightView = findViewById(R.id.title_bar_left_text);
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        titleView.setText(a.getString(R.styleable.TitleBar_tb_title));
        String rightText = a.getString(R.styleable.TitleBar_tb_right_text);
        if (rightText != null) {
            rightView.setText(rightText);
            rightView.setVisibility(VISIBLE);
        }
        a.recycle();
        leftView.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getLeftView() {
        return leftView;
    }

    public TextView getRightView() {
        return rightView;
    }

    /**
     * Shows the drawable as the right button.
     */
    public void setRightImg(int drawableRes) {
        rightView.setText(null);
        rightView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        rightView.setVisibility(VISIBLE);
    }

    public void setRightViewOnClickListener(OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void showNetNotification() {
        netNoticeView.setVisibility(VISIBLE);
    }

    public void dismissNetNotification() {
        netNoticeView.setVisibility(GONE);
    }

    /** The notice bar under the title row, made when first asked for. */
    public NotificationBar getNotificationBar() {
        if (notificationBar == null) {
            notificationBar = new NotificationBar(getContext());
            addView(notificationBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return notificationBar;
    }

    public void setLeftViewOnClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    /** A text button in the left view's place (e.g. "Cancel" while editing); hidden at first. */
    public TextView getLeftRightView() {
        return leftRightView;
    }
}
