package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.BrokerTradeResponse;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import java.util.Locale;

/**
 * The brokers' buying and selling of the day for the stock in "KEY_STOCK": one row a broker,
 * largest net buyer first. Loaded when built and when shown again.
 */
public class EconomicBuySellFragment extends BaseFragment {

    /** The pager's scroll state of the page around it (0 idle). */
    public Integer viewPagerState;
    private final NewsHttpLoader loader = new NewsHttpLoader();
    private TextView rows;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_economic_rows;
    }

    @Override
    protected void initBaseView(View rootView) {
        rows = rootView.findViewById(R.id.tv_economic_rows);
        loadData();
    }

    public void loadData() {
        Stock stock = requireArguments().getParcelable("KEY_STOCK");
        loader.getBrokerTrade(stock.getId()).compose(bindToLifecycle()).subscribe(response -> {
            if (response.isSuccess() && response.getData() != null && response.getData().list != null) {
                StringBuilder text = new StringBuilder();
                for (BrokerTradeResponse.Row row : response.getData().list) {
                    text.append(row(row, response.getData().total)).append('\n');
                }
                rows.setText(text.toString().trim());
            }
        }, e -> YXLog.e(TAG, "broker trade load failed", e));
    }

    /** One broker's row. */
    protected String row(BrokerTradeResponse.Row row, long total) {
        return String.format(Locale.US, "%s   %,d / %,d   %+,d", row.name, row.buy, row.sell, row.buy - row.sell);
    }

    @Override
    public void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible && rows != null) {
            loadData();
        }
    }
}
