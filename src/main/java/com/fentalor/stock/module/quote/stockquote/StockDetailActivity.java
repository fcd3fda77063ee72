/*
 * Hosts one StockDetailFragment at a time in stock_container, chosen from a list of id strings.
 * getBundleData keeps only the ids that Stock.newStock accepts and clamps the start index into
 * range. initBaseView wires back, previous and next, and closes at once if no id remains. show(i)
 * replaces the fragment, enables the arrows and writes "n/total" in the title. The ScrollHost
 * listener swaps that title for the current stock's name once its quote tab scrolls down from the
 * top.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.ObservableScrollView;
import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock page: the stocks by id ("market" + "code", e.g. "hk00700") and the one shown first;
 * the arrows of the title bar step through them. Each stock is a StockDetailFragment.
 */
public class StockDetailActivity extends BaseActivity {

    public static final String KEY_STOCK_IDS = "key_stock_ids";
    public static final String KEY_INDEX = "key_index";

    /**
     * Holds only ids that parse to a Stock, so show can turn any entry into a fragment.
     */
    private final ArrayList<String> stockIds = new ArrayList<>();
    private int index;

    public static void startActivity(Context context, List<String> stockIds, int index) {
        Intent intent = new Intent(context, StockDetailActivity.class)
                .putStringArrayListExtra(KEY_STOCK_IDS, new ArrayList<>(stockIds))
                .putExtra(KEY_INDEX, index);
        // Starting from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, while an
        // Activity starts the screen in its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String market, String code) {
        List<String> ids = new ArrayList<>();
        // The market and code are joined with no separator, in whatever case the caller passes.
        ids.add(market + code);
        startActivity(context, ids, 0);
    }

    public static void startActivity(Context context, com.yx.quote.domainmodel.model.secu.SecuID stock) {
        startActivity(context, stock.getMarket(), stock.getCode());
    }

    @Override
    protected void getBundleData() {
        ArrayList<String> ids = getIntent().getStringArrayListExtra(KEY_STOCK_IDS);
        if (ids != null) {
            for (String id : ids) {
                if (Stock.newStock(id) != null) {
                    stockIds.add(id);
                }
            }
        }
        // The index is clamped to 0..size-1: with 3 ids, 5 becomes 2 and -1 becomes 0. With no
        // ids, min gives -1 and max brings it back to 0, and initBaseView then finishes.
        index = Math.max(0, Math.min(getIntent().getIntExtra(KEY_INDEX, 0), stockIds.size() - 1));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_detail;
    }

    @Override
    protected void initBaseView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // Steps out of range are ignored by show, so these listeners need no special case at the
        // first or last stock.
        findViewById(R.id.iv_prev).setOnClickListener(v -> show(index - 1));
        findViewById(R.id.iv_next).setOnClickListener(v -> show(index + 1));
        // The listeners are set before this check. With no valid id, the screen closes before
        // anything is shown.
        if (stockIds.isEmpty()) {
            finish();
            return;
        }
        show(index);
    }

    /** Shows the stock at position i of the list (when there is one). */
    public void show(int i) {
        if (i < 0 || i >= stockIds.size()) {
            return;
        }
        index = i;
        findViewById(R.id.iv_prev).setEnabled(i > 0);
        findViewById(R.id.iv_next).setEnabled(i < stockIds.size() - 1);
        ((TextView) findViewById(R.id.tv_title)).setText(String.format("%d/%d", i + 1, stockIds.size()));
        // commitNowAllowingStateLoss applies the replace at once, so getCurrentFragment sees the
        // new fragment right away, and it does not throw after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stock_container, StockDetailFragment.newInstance(Stock.newStock(stockIds.get(i))))
                .commitNowAllowingStateLoss();
    }

    /** Scrolls of the current stock's quote tab: below its top the title names the stock. */
    public static final class ScrollHost {
        public final ScrollListener scrollListener;

        ScrollHost(ScrollListener scrollListener) {
            this.scrollListener = scrollListener;
        }
    }

    public interface ScrollListener {
        void onScrollChange(ObservableScrollView view, int x, int y, int oldx, int oldy);
    }

    private final ScrollHost scrollHost = new ScrollHost((view, x, y, oldx, oldy) -> {
        StockDetailFragment fragment = getCurrentFragment();
        TextView title = findViewById(R.id.tv_title);
        // The title shows the name, or the code when the name is null, only while scrolled below
        // the top (y > 0) and while the current fragment holds a stock. At y 0 it goes back to
        // "n/total".
        if (y > 0 && fragment != null && fragment.getViewModel().stock != null) {
            Stock stock = fragment.getViewModel().stock;
            title.setText(stock.getName() == null ? stock.getCode() : stock.getName());
        } else {
            title.setText(String.format("%d/%d", index + 1, stockIds.size()));
        }
    });

    public ScrollHost scrollHost() {
        return scrollHost;
    }

    public StockDetailFragment getCurrentFragment() {
        // Returns null until show has committed a fragment. show is what puts a
        // StockDetailFragment in this container.
        return (StockDetailFragment) getSupportFragmentManager().findFragmentById(R.id.stock_container);
    }
}
