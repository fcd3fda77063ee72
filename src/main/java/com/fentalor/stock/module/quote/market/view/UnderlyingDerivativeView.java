/*
 * Stacks an UnderlyingItemView over a line of rise and fall counts with their outstanding totals.
 * updateUnderlyingDerivative fills both from one response and picks the CBBC or warrant text by
 * mode. The switch link opens DerivativeStockListActivity for the listener's derivative type. On
 * RESULT_OK it hands the returned market and symbol to the same listener, so setUnderlyingView
 * must be called first or a tap does nothing.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;
import com.fentalor.stock.module.quote.market.DerivativeStockListActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

/**
 * The underlying of the warrant/CBBC page and its derivatives counted by side (mode 0 calls and
 * puts, mode 1 bulls and bears). "Switch" opens the underlying picker; the one picked goes to the
 * listener, whose derivative type the picker lists.
 */
public class UnderlyingDerivativeView extends LinearLayout {

    private final UnderlyingItemView itemView;
    private final TextView countsTv;
    /**
     * Supplies the derivative type for the picker and receives the underlying chosen there; while
     * it is null, the switch link does nothing.
     */
    private UnderlyingItemView.OnUnderlyingChangeListener listener;

    public UnderlyingDerivativeView(Context context) {
        this(context, null);
    }

    public UnderlyingDerivativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = UIUtil.dip2px(14);
        setPadding(pad, pad, pad, pad);
        itemView = new UnderlyingItemView(context);
        addView(itemView);
        countsTv = new TextView(context);
        countsTv.setId(R.id.tv_derivative_counts);
        countsTv.setTextSize(13);
        countsTv.setTextColor(getResources().getColor(R.color.text_color_tips));
        countsTv.setPadding(0, UIUtil.dip2px(8), 0, 0);
        addView(countsTv);
        // The click handler is wired once here and reads listener only when tapped.
        itemView.getSwitchView().setOnClickListener(v -> openPicker());
    }

    public void setUnderlyingView(UnderlyingItemView.OnUnderlyingChangeListener listener) {
        this.listener = listener;
    }

    public void updateUnderlyingDerivative(AssetWarrantResponse response, int mode) {
        itemView.setData(response.getAsset());
        // Mode 1 uses cbbc_counts and every other mode uses warrant_counts; both take the rise
        // count, rise outstanding, fall count and fall outstanding, in that order.
        countsTv.setText(getResources().getString(mode == 1 ? R.string.cbbc_counts : R.string.warrant_counts,
                response.getRiseCount(), Utils.addCommaForNumStr(0, response.getRiseOutstanding()),
                response.getFallCount(), Utils.addCommaForNumStr(0, response.getFallOutstanding())));
    }

    private void openPicker() {
        Context context = getContext();
        // The result-callback form of startActivityForResult comes from BaseActivity, so a view
        // hosted in any other context opens nothing.
        if (!(context instanceof BaseActivity) || listener == null) {
            return;
        }
        Intent intent = new Intent(context, DerivativeStockListActivity.class);
        intent.putExtra("DerivativeType", listener.getDerivativeType());
        ((BaseActivity) context).startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
            // A cancelled picker, or one that returns no data, leaves the current underlying as it
            // is.
            if (resultCode == Activity.RESULT_OK && data != null) {
                listener.setMarketAndSymbol(data.getStringExtra("key_market"), data.getStringExtra("key_symbol"));
            }
        });
    }
}
