/*
 * Builds one row of the coming-results list from code: a name cell that takes the spare width and
 * a date cell at its natural width, both at 14sp. updateData fills both cells from one report
 * bean. getText joins their texts with a space, and SectionView.getRowsText reads these rows when
 * they sit inside FinancialReportView.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.yx.basic.utils.UIUtil;

import java.util.Locale;

/** One coming result: the underlying (name, code) and the date and period of its report. */
public class FinancialReportItemView extends LinearLayout {

    private final TextView nameTv;
    private final TextView dateTv;

    public FinancialReportItemView(Context context) {
        this(context, null);
    }

    public FinancialReportItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setPadding(0, UIUtil.dip2px(8), 0, UIUtil.dip2px(8));
        nameTv = new TextView(context);
        nameTv.setTextSize(14);
        nameTv.setTextColor(getResources().getColor(R.color.dark_default_text_color));
        // Width 0 with weight 1 lets the name take all the width the date cell leaves, so a long
        // name wraps instead of pushing the date off the row.
        addView(nameTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dateTv = new TextView(context);
        dateTv.setTextSize(14);
        dateTv.setTextColor(getResources().getColor(R.color.text_color_tips));
        addView(dateTv);
    }

    public void updateData(FinancialReportResponse.FinancialReportListBean bean) {
        // The market is upper-cased with Locale.ENGLISH, so a market "hk" always shows as "HK"
        // whatever the device locale; getMarket() must not return null here.
        nameTv.setText(String.format("%s %s.%s", bean.getName(), bean.getSymbol(), bean.getMarket().toUpperCase(Locale.ENGLISH)));
        dateTv.setText(String.format("%s %s", bean.getReportDate(), bean.getPeriod()));
    }

    public String getText() {
        return nameTv.getText() + " " + dateTv.getText();
    }
}
