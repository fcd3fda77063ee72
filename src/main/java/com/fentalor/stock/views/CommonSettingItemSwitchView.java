/*
 * Builds its row in code rather than from a layout: a weighted title that fills the free space and
 * a switch at the end, with 16dp side padding and the title from cs_title. The switch is made
 * non-clickable and non-focusable, so touches on it reach the row instead. The owner flips it with
 * setChecked, which also fires the change listener when the state changes. A one-pixel divider is
 * drawn in dispatchDraw after showDivider(true).
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fentalor.stock.R;

/**
 * A settings row with a title and a switch. A tap on the row goes to the row's click listener;
 * the switch itself takes no touches, so the owner decides when it flips (setChecked).
 */
public class CommonSettingItemSwitchView extends LinearLayout {

    private static final Paint DIVIDER_PAINT = new Paint();

    static {
        DIVIDER_PAINT.setColor(0xFFE3E5EA);
    }

    private final TextView titleView;
    private final SwitchCompat switchView;
    private boolean dividerVisible;

    public CommonSettingItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16dp to pixels; at density 2.75 this is 44.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        titleView = new TextView(context);
        // The size is in sp, the default unit of setTextSize.
        titleView.setTextSize(15);
        // Width 0 with weight 1 gives the title all the space the switch leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new SwitchCompat(context);
        // Without these, the switch would take taps itself and flip on its own instead of leaving
        // it to the row's listener.
        switchView.setClickable(false);
        switchView.setFocusable(false);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItemSwitchView);
        titleView.setText(a.getString(R.styleable.CommonSettingItemSwitchView_cs_title));
        a.recycle();
        setWillNotDraw(false);
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    /** Called on every change of the switch state; null removes it. */
    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    public void showDivider(boolean show) {
        dividerVisible = show;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerVisible) {
            // Starts at the start padding, where the title begins, and runs to the right edge.
            canvas.drawRect(getPaddingStart(), getHeight() - 1, getWidth(), getHeight(), DIVIDER_PAINT);
        }
    }
}
