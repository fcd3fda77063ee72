/*
 * Each text change trims the keyword, hands it to the adapter, clears the list and starts a
 * StockKeywordSearch. The search's show callback rebuilds the rows: a title, then one SymbolBean
 * per stock carrying its watch-list flag. A row tap opens the stock page. A heart tap adds the
 * stock to group 0 or removes it, then flips the row's flag in place. The search is disposed in
 * onDestroy so that a late answer does not reach a finished screen.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.adpter.SearchResultAdapter;
import com.fentalor.stock.module.quote.search.api.SearchResponse;
import com.fentalor.stock.module.quote.search.bean.SearchItemTitle;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.views.TextWatcherAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import searchitem.SearchItem;

/**
 * The search across the markets (Markets' search icon): the app's stock search as the keyword is
 * typed, shown by SearchResultAdapter; a stock row opens its page, its heart adds it to or
 * removes it from the watch list.
 */
public class SearchAllActivity extends BaseActivity implements SearchResultAdapter.SearchItemListener {

    private SearchResultAdapter adapter;
    /**
     * No market filter is given (null markets); answers arrive in show on the main thread.
     */
    private final StockKeywordSearch search = new StockKeywordSearch(null, this::show);

    public static void start(Context context) {
        open(context, new Intent(context, SearchAllActivity.class));
    }

    private static void open(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_all;
    }

    @Override
    protected void initBaseView() {
        adapter = new SearchResultAdapter(this);
        adapter.attachTo(findViewById(R.id.result_rv));
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
        ((EditText) findViewById(R.id.search_et)).addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming turns blank or whitespace-only input into an empty keyword, which the
                // search answers at once with an empty list.
                search(s.toString().trim());
            }
        });
    }

    private void search(String keyword) {
        adapter.setKeyword(keyword);
        // Clearing first keeps the previous keyword's rows off screen while the new query runs.
        adapter.updateData(new ArrayList<>());
        search.query(keyword);
    }

    private void show(List<Stock> stocks) {
        List<Object> rows = new ArrayList<>();
        // An empty answer gets no title row, so the list stays empty.
        if (!stocks.isEmpty()) {
            rows.add(new SearchItemTitle(getString(R.string.stock), false));
            for (Stock stock : stocks) {
                SearchResponse.SymbolBean row = new SearchResponse.SymbolBean();
                row.name = stock.getName();
                row.symbol = stock.getCode();
                row.market = stock.getMarket();
                // The watch-list state is sampled here, when the rows are built.
                row.isOpt = SingleManager.getOptStockManager().isOptStock(stock);
                rows.add(row);
            }
        }
        adapter.updateData(rows);
    }

    @Override
    public void onItemClick(SearchItem item, IViewInjector injector) {
        if (item instanceof SearchResponse.SymbolBean) {
            SearchResponse.SymbolBean symbol = (SearchResponse.SymbolBean) item;
            StockDetailActivity.startActivity(this, symbol.market, symbol.symbol);
        }
    }

    @Override
    public void onLikeClick(boolean isOpt, SearchItem item) {
        if (item instanceof SearchResponse.SymbolBean) {
            SearchResponse.SymbolBean symbol = (SearchResponse.SymbolBean) item;
            Stock stock = Stock.newStock(symbol.market, symbol.symbol, symbol.name);
            // isOpt is the row's state before the tap: true removes the stock from group 0, false
            // adds it.
            if (isOpt) {
                SingleManager.getOptStockManager().removeStock(0, stock);
            } else {
                SingleManager.getOptStockManager().addStock(0, stock);
            }
            // The local flag is flipped instead of looked up again, so the row can redraw at once.
            symbol.isOpt = !isOpt;
            // indexOf finds the row by the same object instance that show placed in the adapter's
            // data.
            adapter.notifyItemChanged(adapter.getData().indexOf(item));
        }
    }

    @Override
    protected void onDestroy() {
        search.dispose();
        super.onDestroy();
    }
}
