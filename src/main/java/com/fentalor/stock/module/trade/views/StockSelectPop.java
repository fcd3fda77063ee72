/*
 * Shows a focusable dropdown of stock rows and feeds each edit of the search field, trimmed, to a
 * StockKeywordSearch. The search hands its results back through show, which rebuilds the list with
 * the "all" row on top. Tapping a row goes through choose, which posts the event and dismisses the
 * popup; any dismissal then disposes the search. The adapter is built before the first show call,
 * and the text listener is added after it.
 */
package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.StockKeywordSearch;
import com.fentalor.stock.views.TextWatcherAdapter;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import event.StockSelectedEvent;

/**
 * Picks the stock of an order filter: a search field over the given markets and the matches, with
 * "all" first. The choice goes out as a StockSelectedEvent (null stock for all) and closes it.
 */
public class StockSelectPop extends PopupWindow {

    private final EditText searchView;
    private final SlimAdapter adapter;
    private final String allText;
    private final StockKeywordSearch search;

    public StockSelectPop(Stock current, Activity activity, boolean showOptional, String[] markets, Object extra) {
        // The last constructor argument makes the popup focusable, so its search field can take
        // text input; width matches the parent and height wraps the rows.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_stock_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.search = new StockKeywordSearch(markets, this::show);
        // The label depends only on the first market: {"cryptohash", "cryptoosl"} gives
        // all_products, while {"hk", "us"} or an empty array gives all_stock.
        this.allText = activity.getString(markets.length > 0 && markets[0].startsWith("crypto") ? R.string.all_products : R.string.all_stock);
        View root = getContentView();
        searchView = root.findViewById(R.id.et_search);
        // With no current stock, the hint from the layout stays.
        if (current != null) {
            searchView.setHint(current.getCode());
        }
        RecyclerView list = root.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Both row types share one item layout. The String row is the "all" entry and blanks the
        // code text, because a recycled view could still show a stock's code. A Stock row shows
        // code and upper-cased market, e.g. "AAPL" in "us" gives "AAPL.US".
        adapter = SlimAdapter.create()
                .register(R.layout.item_stock_select, String.class, (text, views) -> {
                    views.text(R.id.tv_name, text).text(R.id.tv_code, "");
                    views.itemView().setOnClickListener(v -> choose(null));
                })
                .register(R.layout.item_stock_select, Stock.class, (stock, views) -> {
                    views.text(R.id.tv_name, stock.getName()).text(R.id.tv_code, stock.getCode() + "." + stock.getMarket().toUpperCase());
                    views.itemView().setOnClickListener(v -> choose(stock));
                });
        adapter.attachTo(list);
        // Before any query the list holds only the "all" row; this needs the adapter assigned
        // above.
        show(new ArrayList<>());
        searchView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed before querying, so "  tsla " searches "tsla".
                search.query(s.toString().trim());
            }
        });
        // This runs however the popup closes, whether through choose or a tap outside it.
        setOnDismissListener(search::dispose);
    }

    /** Matches the popup's width to the anchor's row. */
    public void bindAnchor(Activity activity, View anchor) {
        // The width comes from the anchor's parent when that is a View, else from the anchor
        // itself. A width of 0, as before layout, leaves the current MATCH_PARENT width.
        View row = anchor.getParent() instanceof View ? (View) anchor.getParent() : anchor;
        if (row.getWidth() > 0) {
            setWidth(row.getWidth());
        }
    }

    public View getSearchView() {
        return searchView;
    }

    public void showKeyboard() {
        // Focus goes to the field first so the input method attaches to it; SHOW_IMPLICIT then
        // asks for the keyboard without forcing it.
        searchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void show(List<Stock> stocks) {
        // The row list is rebuilt on every call, so an empty result still leaves the "all" row.
        List<Object> rows = new ArrayList<>();
        rows.add(allText);
        rows.addAll(stocks);
        adapter.updateData(rows);
    }

    private void choose(Stock stock) {
        // The stock is null for the "all" row. The event is posted before dismiss, which also
        // disposes the search.
        SingleManager.getRxBus().post(new StockSelectedEvent(stock));
        dismiss();
    }
}
