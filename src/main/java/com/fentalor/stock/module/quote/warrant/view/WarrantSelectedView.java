package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;

/**
 * The panel under the underlying's header: how many calls, puts, bulls and bears are listed on
 * it (and, with showCbAd, a line pointing to the CBBCs). Hidden without data.
 */
public class WarrantSelectedView extends TextView {

    public WarrantSelectedView(Context context) {
        super(context);
    }

    public WarrantSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindData(WarrantTopResponse data, String stockId, boolean showCbAd) {
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        String text = getContext().getString(R.string.warrant_top_counts, stockId == null ? "" : stockId.toUpperCase(),
                data.call_count, data.put_count, data.bull_count, data.bear_count);
        if (showCbAd && data.bull_count + data.bear_count > 0) {
            text += "\n" + getContext().getString(R.string.warrant_cbbc_ad);
        }
        setText(text);
        setVisibility(VISIBLE);
    }
}
