/*
 * Searches hk stocks as the user types and returns the tapped one to the caller. Each text change
 * clears the result rows and runs a new query on StockKeywordSearch, whose callback adds one row
 * per stock found. Tapping a row sets RESULT_OK with the stock's market and code, then finishes.
 * The search is disposed in onDestroy.
 */
package com.fentalor.stock.module.quote.warrant;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.StockKeywordSearch;
import com.fentalor.stock.views.TextWatcherAdapter;
import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;


/**
 * The search of an HK underlying for warrants and CBBCs: the app's stock search as the keyword is
 * typed; the stock picked goes back (RESULT_OK) in the extras key_market and key_symbol.
 */
public class WarrantStockSearchActivity extends BaseActivity {

    private LinearLayout resultList;
    /**
     * Built along with the activity, so its callback can add rows only once initBaseView has set
     * resultList.
     */
    private final StockKeywordSearch search = new StockKeywordSearch(new String[]{"hk"}, stocks -> stocks.forEach(this::addRow));

    /** Opens the search; searchType, whether to open the pick, the derivative type, and the request code. */
    public static void start(Activity activity, int searchType, boolean openDetail, String derivativeType, int requestCode) {
        Intent intent = new Intent(activity, WarrantStockSearchActivity.class)
                .putExtra("searchType", searchType)
                .putExtra("openDetail", openDetail)
                .putExtra("DerivativeType", derivativeType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warrant_stock_search;
    }

    @Override
    protected void initBaseView() {
        resultList = findViewById(R.id.result_list);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
        ((EditText) findViewById(R.id.search_et)).addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding spaces are trimmed, so typing only spaces queries the empty keyword.
                search(s.toString().trim());
            }
        });
    }

    private void search(String keyword) {
        // Rows of the previous keyword are removed before the new query.
        resultList.removeAllViews();
        search.query(keyword);
    }

    private void addRow(Stock stock) {
        TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.item_text_row, resultList, false);
        // Example: name "Name", code "12345" and market "hk" give "Name  12345.HK".
        row.setText(stock.getName() + "  " + stock.getCode() + "." + stock.getMarket().toUpperCase());
        row.setOnClickListener(v -> {
            // These extra names match the ones WarrantActivity reads in onActivityResult.
            setResult(RESULT_OK, new Intent().putExtra("key_market", stock.getMarket()).putExtra("key_symbol", stock.getCode()));
            finish();
        });
        resultList.addView(row);
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, while the activity is still intact.
        search.dispose();
        super.onDestroy();
    }
}
