package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * A settings row: a title, a message on the right and an arrow that leads on.
 */
public class CommonNextItemView extends LinearLayout {

    private final TextView titleView;
    private final TextView messageView;
    private final ImageView rightIcon;

    public CommonNextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.common_item_height));
        LayoutInflater.from(context).inflate(R.layout.common_next_item_view, this, true);
        titleView = findViewById(R.id.item_title);
        messageView = findViewById(R.id.item_message);
        rightIcon = findViewById(R.id.item_right_icon);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonNextItemView);
        titleView.setText(a.getString(R.styleable.CommonNextItemView_cn_title));
        messageView.setText(a.getString(R.styleable.CommonNextItemView_cn_message));
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessageTextColor(int color) {
        messageView.setTextColor(color);
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }
}
