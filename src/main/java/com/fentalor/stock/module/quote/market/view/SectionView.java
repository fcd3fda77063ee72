/*
 * Supplies the layout the section views share: a vertical block with a header row over a rows
 * container. The header holds a weighted title and a link that is hidden by default. Subclasses
 * write into the protected titleTv, linkTv and rows fields and add rows through addRow or their
 * own child views. getRowsText reads back the text of whatever the container holds.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/** Base of the warrant/CBBC page's sections: a title row (with an optional link) over text rows. */
public abstract class SectionView extends LinearLayout {

    protected final TextView titleTv;
    protected final TextView linkTv;
    /**
     * Subclasses clear this container before each refill; getRowsText walks only its direct
     * children.
     */
    protected final LinearLayout rows;

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = UIUtil.dip2px(14);
        setPadding(pad, pad, pad, pad);
        LinearLayout head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        titleTv = new TextView(context);
        titleTv.setTextSize(16);
        titleTv.setTextColor(getResources().getColor(R.color.dark_default_text_color));
        // The title takes whatever width the link leaves.
        head.addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        linkTv = new TextView(context);
        linkTv.setTextSize(13);
        linkTv.setTextColor(getResources().getColor(R.color.colorPrimary));
        // The link stays hidden until a subclass shows it, as FinancialReportView does for "More".
        linkTv.setVisibility(GONE);
        head.addView(linkTv);
        addView(head);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows);
    }

    /** Adds a row of a name and a value (in the colour, 0 for the default). */
    protected TextView addRow(CharSequence name, CharSequence value, int color) {
        LinearLayout row = new LinearLayout(getContext());
        row.setPadding(0, UIUtil.dip2px(8), 0, 0);
        TextView nameTv = new TextView(getContext());
        nameTv.setTextSize(14);
        nameTv.setTextColor(getResources().getColor(R.color.dark_default_text_color));
        nameTv.setText(name);
        row.addView(nameTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView valueTv = new TextView(getContext());
        valueTv.setTextSize(14);
        valueTv.setText(value);
        // A colour of 0 selects the default text colour, so the int value 0 itself cannot be
        // requested as a colour.
        valueTv.setTextColor(color != 0 ? color : getResources().getColor(R.color.dark_default_text_color));
        row.addView(valueTv);
        rows.addView(row);
        // The value cell is returned so that a caller can style it further.
        return valueTv;
    }

    /** The texts of the rows shown (name and value of each). */
    public String getRowsText() {
        StringBuilder text = new StringBuilder();
        // Each row's TextView texts are joined, each followed by a space, and every row ends with
        // a newline; a row with "A" and "1" gives "A 1 " and then a newline.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof LinearLayout) {
                LinearLayout line = (LinearLayout) row;
                for (int j = 0; j < line.getChildCount(); j++) {
                    if (line.getChildAt(j) instanceof TextView) {
                        text.append(((TextView) line.getChildAt(j)).getText()).append(' ');
                    }
                }
            } else if (row instanceof FinancialReportItemView) {
                text.append(((FinancialReportItemView) row).getText()).append(' ');
            }
            text.append('\n');
        }
        return text.toString();
    }
}
