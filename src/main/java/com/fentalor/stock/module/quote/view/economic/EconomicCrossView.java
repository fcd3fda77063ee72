package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/** The box over a chart with the touched day: here the southbound holding ratio and the close. */
public class EconomicCrossView extends AppCompatTextView {

    public EconomicCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCrossData(KLinePoint point) {
        setText(describe(point));
    }

    protected String describe(KLinePoint point) {
        return String.format(Locale.US, "%d\nHeld %.2f%%\nClose %.2f", point.date, point.value, point.extra);
    }
}
