/*
 * Draws the day K-lines of several stocks together. The stock list arrives in the intent;
 * initBaseView hands the view a shared map, and initBaseData sends one request per stock and
 * stores each answer under that stock's position. Each answer then redraws the view with
 * everything received so far. initBaseData needs stocks from getBundleData and klineView from
 * initBaseView.
 */
package com.fentalor.stock.module.quote;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.MultiKlineView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.conduct.http.api.response.KLineResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.KLineData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The K-line comparison in landscape: the given stocks' day K-lines drawn together. */
public class MultiKlineActivity extends BaseActivity {

    public static final String KEY_STOCKS = "key_stocks";

    /**
     * Keyed by position in stocks, so answers arriving in any order land in their own slot; a
     * missing slot means no data yet or a failed request.
     */
    private final Map<Integer, List<KLineData>> kLines = new HashMap<>();
    private ArrayList<Stock> stocks;
    private MultiKlineView klineView;

    public static void start(Context context, ArrayList<Stock> stocks) {
        context.startActivity(new Intent(context, MultiKlineActivity.class).putParcelableArrayListExtra(KEY_STOCKS, stocks));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi_kline;
    }

    @Override
    protected void getBundleData() {
        stocks = getIntent().getParcelableArrayListExtra(KEY_STOCKS);
        // The extra can be absent, so an empty list keeps the loops below valid.
        if (stocks == null) {
            stocks = new ArrayList<>();
        }
    }

    @Override
    protected void initBaseView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.kline_compare));
        klineView = findViewById(R.id.multi_kline_view);
        // The view gets the same map that later answers fill, and is redrawn after each one.
        klineView.setKLineNode(kLines, stocks);
    }

    @Override
    protected void initBaseData() {
        for (int i = 0; i < stocks.size(); i++) {
            // A final copy of the index for the lambda to use as its slot.
            final int slot = i;
            Stock stock = stocks.get(i);
            // The quote permission follows each stock's market; the request ends with the
            // activity's lifecycle, and an error leaves the slot empty.
            QuoteModelHelper.getQuoteHttpLoader()
                    .queryKLineDatas(stock, "7", "0", "1", "220",
                            SingleManager.getUserInfo().getQuotePermission(stock.getMarket()))
                    .compose(RxSchedulers.io_main())
                    .compose(bindToLifecycle())
                    .subscribe(response -> {
                        KLineResponse kline = (KLineResponse) response.getData();
                        // An answer with no data or no convertible K-lines changes nothing.
                        if (kline != null && kline.toKLineDatas() != null) {
                            kLines.put(slot, kline.toKLineDatas());
                            klineView.setKLineNode(kLines, stocks);
                        }
                    }, error -> { });
        }
    }
}
