/*
 * Builds a key/value row in code with three children: the key text, a 14dp question icon, and a
 * value text that fills the rest and aligns to the end. The key text and whether the icon shows
 * come from the GapLayout styleable attributes in XML. setKey, setValue1 and setLogoIvVisibility
 * change them later.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/** A key/value row: the key on the left (with an optional logo after it), the value on the right. */
public class GapLayout extends LinearLayout {

    private final TextView keyTv;
    private final ImageView logoIv;
    private final TextView valueTv;

    public GapLayout(Context context) {
        this(context, null);
    }

    public GapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = UIUtil.dip2px(6);
        setPadding(0, pad, 0, pad);
        keyTv = new TextView(context);
        keyTv.setTextSize(13);
        keyTv.setTextColor(getResources().getColor(R.color.text_color_tips));
        addView(keyTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        logoIv = new ImageView(context);
        logoIv.setImageResource(R.drawable.ic_ipo_question);
        LayoutParams logo = new LayoutParams(UIUtil.dip2px(14), UIUtil.dip2px(14));
        logo.leftMargin = UIUtil.dip2px(4);
        addView(logoIv, logo);
        valueTv = new TextView(context);
        valueTv.setTextSize(13);
        valueTv.setGravity(Gravity.END);
        valueTv.setTextColor(getResources().getColor(R.color.dark_default_text_color));
        // Width 0 with weight 1, plus END gravity, keeps the value against the right edge however
        // long the key is.
        addView(valueTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The attributes are read only after every child exists, because they set the key's text
        // and the icon's visibility.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GapLayout);
        keyTv.setText(a.getString(R.styleable.GapLayout_gap_key));
        // The icon stays hidden unless gap_logo is true, so a row without that attribute shows
        // only the key and the value.
        logoIv.setVisibility(a.getBoolean(R.styleable.GapLayout_gap_logo, false) ? VISIBLE : GONE);
        // The platform requires the TypedArray to be recycled once its values have been read.
        a.recycle();
    }

    public void setKey(String key) {
        keyTv.setText(key);
    }

    public void setValue1(String value) {
        valueTv.setText(value);
    }

    public CharSequence getValue1() {
        return valueTv.getText();
    }

    public void setLogoIvVisibility(int visibility) {
        logoIv.setVisibility(visibility);
    }
}
