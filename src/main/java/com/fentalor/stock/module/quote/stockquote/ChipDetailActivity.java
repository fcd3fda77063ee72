/*
 * Reads a Stock from the intent, titles the screen with its name, then in load checks the user's
 * quote permission for the stock's market. With a permission, it requests the chip distribution
 * and, once the list of days is non-empty, a realtime quote stream. The last day and the stream's
 * current price go to showChips, which formats them through show. A failed or empty response, or
 * an error at either request, ends in show with a message and no lines.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.base.DetailScreenActivity;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.trello.rxlifecycle4.android.ActivityEvent;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * A stock's chip distribution in full: the latest day's average cost, the share of holdings in
 * profit at the last price, and the share held at each price. Without a quote level (0 or 6) it
 * shows the level guide instead, as the capital-flow section does.
 */
public class ChipDetailActivity extends DetailScreenActivity {

    private Stock stock;

    public static void start(Activity activity, Stock stock) {
        // The stock travels as a parcelable extra under "stock", the key that getBundleData reads.
        activity.startActivity(new Intent(activity, ChipDetailActivity.class).putExtra("stock", stock));
    }

    @Override
    protected void getBundleData() {
        stock = getIntent().getParcelableExtra("stock");
        setTitle(stock.getName());
    }

    @Override
    protected void load() {
        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        if (permission == 0 || permission == 6) {
            show(getString(R.string.chip_level_guide), null);
            return;
        }
        new NewsHttpLoader().getChipDistribution(stock.getId()).compose(bindToLifecycle()).subscribe(response -> {
            // A failed response, null data and a null list all fall to the message branch below.
            List<ChipDistributionData.ListData> days = response.isSuccess() && response.getData() != null ? response.getData().getList() : null;
            if (days == null || days.isEmpty()) {
                show(response.getMsg(), null);
                return;
            }
            // The quote is requested only after the days are known. The last element of days is
            // used as the latest day, and the stream's current price is used as the last price.
            QuoteModelHelper.getQuoteManager().requestStream(QuoteManager.buildRealtimeStream(stock, 1, permission))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(stream -> showChips(days.get(days.size() - 1), stream.getSingleInfo().getQuote_data().getNow()),
                            e -> show(e.getMessage(), null));
        }, e -> show(e.getMessage(), null));
    }

    private void showChips(ChipDistributionData.ListData day, double price) {
        double profit = 0;
        List<String> bands = new ArrayList<>();
        for (double[] chip : day.getChips()) {
            // chip[0] is read as a price and chip[1] as a share, and shares at or below the
            // current price add to profit. Example: price 10 with chips (9, 30), (10, 20), (11,
            // 50) gives profit 30 + 20 = 50.
            profit += chip[0] <= price ? chip[1] : 0;
            bands.add(getString(R.string.chip_band, Utils.reBuildNum(3, chip[0]), Utils.reBuildNum(2, chip[1])));
        }
        show(getString(R.string.chip_detail_values, day.getDate(), Utils.reBuildNum(2, day.getAvgCost()),
                Utils.reBuildNum(3, price), Utils.reBuildNum(2, profit)), lines(bands));
    }
}
