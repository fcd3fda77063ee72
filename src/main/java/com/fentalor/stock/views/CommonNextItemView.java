/*
 * Inflates a title, a message and a right icon into a row. The two texts come from the cn_title
 * and cn_message attributes and can be changed later. When enabled, a one-pixel divider is drawn
 * along the bottom edge in dispatchDraw, after the children, so it sits on top of them.
 */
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
    /**
     * Shared by all rows; its colour is set once in the static block.
     */
    private static final android.graphics.Paint DIVIDER_PAINT = new android.graphics.Paint();
    static {
        DIVIDER_PAINT.setColor(0xFFE3E5EA);
    }
    private boolean dividerVisible;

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

    /** Shows (VISIBLE) or hides the line under the row. */
    public void setDividerVisibility(int visibility) {
        // Any value other than VISIBLE, INVISIBLE included, hides the line.
        dividerVisible = visibility == VISIBLE;
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerVisible) {
            // Fills the bottom pixel row: with a height of 48 it runs from y 47 to 48. It spans
            // from an x equal to the title's start padding to the full width.
            canvas.drawRect(titleView.getPaddingStart(), getHeight() - 1, getWidth(), getHeight(), DIVIDER_PAINT);
        }
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }
}
