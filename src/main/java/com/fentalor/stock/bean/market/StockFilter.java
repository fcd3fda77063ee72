package com.fentalor.stock.bean.market;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.ScmResponse;

import quoteformat.ColorAmountFormatter;

/**
 * The A-share page's Stock Connect row: the northbound quota balance left today in Shanghai and
 * Shenzhen ("--" until the first answer).
 */
public class StockFilter extends MarketItem {
    private ScmResponse scm;

    public void updateScmInfo(ScmResponse scm) {
        this.scm = scm;
    }

    public ScmResponse getScm() {
        return scm;
    }

    /** Fills the row's content (layout_content of layout_scm_info). */
    public void bindContent(View content) {
        bind(content.findViewById(R.id.layout_sh), "sh");
        bind(content.findViewById(R.id.layout_sz), "sz");
    }

    private void bind(View block, String market) {
        TextView value = block.findViewById(R.id.tv_value);
        value.setText("--");
        if (scm == null || scm.getList() == null) {
            return;
        }
        for (ScmResponse.Quota quota : scm.getList()) {
            if (market.equals(quota.getMarket())) {
                value.setText(ColorAmountFormatter.format(quota.getBalance(), 2, true).replace("+", ""));
            }
        }
    }
}
