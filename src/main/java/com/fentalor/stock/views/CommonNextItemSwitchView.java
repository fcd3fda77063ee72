/*
 * Inflates its layout, sets a minimum row height and takes its title from the cn_title attribute.
 * The switch's state and change listener are reached only through this class's methods.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fentalor.stock.R;

/**
 * A settings row with a title and an on/off switch.
 */
public class CommonNextItemSwitchView extends LinearLayout {

    private final SwitchCompat switchView;

    public CommonNextItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.common_item_height));
        LayoutInflater.from(context).inflate(R.layout.common_next_item_switch_view, this, true);
        switchView = findViewById(R.id.item_switch);
        // Reuses CommonNextItemView's styleable, so both rows accept the same cn_title attribute;
        // the TypedArray is recycled right after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonNextItemView);
        ((TextView) findViewById(R.id.item_title)).setText(a.getString(R.styleable.CommonNextItemView_cn_title));
        a.recycle();
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setSwitchCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        // The listener sits on the switch itself, so it fires when setSwitchChecked changes the
        // state as well as on user taps.
        switchView.setOnCheckedChangeListener(listener);
    }
}
