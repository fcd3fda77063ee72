/*
 * Lets a user search US stocks and open the option chain for the one picked, after
 * checkOptionAccess has passed. With the input empty, the list shows search history saved in
 * shared preferences. While typing, it shows remote results for the current text after a 500 ms
 * delay. Picking a stock moves it to the front of the history, saves the history in the
 * background, stores it in the static selectedStock, opens the chain and finishes. open() reads
 * selectedStock, so once a stock has been picked, later calls skip this screen and go straight to
 * the chain. History and results share one adapter, which is switched between history mode and
 * result mode.
 */
package com.fentalor.stock.module.option;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantSearchAdapter;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.StockQuoteNavigation;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.TextWatcherAdapter;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OptionSearchActivity extends BaseActivity {
    private final String historyKey = "KEY_OPTION_SEARCH";
    private final List<Stock> historyList = new ArrayList<>();
    private final List<Stock> searchResults = new ArrayList<>();
    private View emptyView;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private WarrantSearchAdapter adapter;
    private TextView headerText;
    private EditText searchEdit;
    private ImageView clearIcon;
    private ImageView trashIcon;
    private Disposable searchDisposable;
    /**
     * This field is static, so it outlives this activity, and every later open() call reuses it.
     */
    public static Stock selectedStock;
    private int fromTrade;

    private static void doNothing() {}

    /**
     * Returns null as the Unit value expected by the Kotlin callback. It refreshes quote
     * authorisation for the given activity and requires the context to be an RxAppCompatActivity.
     */
    private static Unit promptLogin(Context context, Boolean v) {
        UserUtil.refreshQuoteAuth((Activity) context, true, ((RxAppCompatActivity) context).bindToLifecycle(), null);
        return null;
    }

    private static void openMarketingPage(Context context) {
        CommonWebViewActivity.start(context, "",
                HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + "?market=usoption");
    }

    /**
     * The gates are checked in order, and the first one that fails shows its own screen or dialog
     * and returns false. They are: not logged in, then bit 2 of the extend status being unset (for
     * example, status 5 & 2 = 0 opens the statement page), then the permission tip, then a USO
     * quote permission below 2.
     */
    public static boolean checkOptionAccess(Context context) {
        if (!SingleManager.getUserInfo().isLogin()) {
            SchemeNavigator.navigate(context, "fentaLor-goto://user_login");
            return false;
        }
        if ((SingleManager.getUserInfo().getExtendStatus() & 2) != 2) {
            UsQuoteStatementActivity.start((Activity) context);
            return false;
        }
        // The tip is only attempted for RxAppCompatActivity contexts, because promptLogin casts to
        // that type.
        if (context instanceof RxAppCompatActivity) {
            if (StockQuoteNavigation.showOutUsoPermissionTip(
                    (Activity) context, v -> promptLogin(context, v))) {
                return false;
            }
        }
        if (SingleManager.getUserInfo().getUSOQuotePermission() < 2) {
            Tip.buildConfirmDialog(
                    (Activity) context,
                    "",
                    ResourceUtils.getString(R.string.option_right_tip),
                    ResourceUtils.getString(R.string.option_right_button),
                    () -> openMarketingPage(context),
                    ResourceUtils.getString(R.string.cancel),
                    () -> doNothing(),
                    false);
            return false;
        }
        return true;
    }

    /**
     * A non-null stock replaces the remembered one. The search screen opens only when no stock is
     * known yet; otherwise the chain opens directly.
     */
    public static void open(Context context, int fromTrade, Stock stock) {
        if (!checkOptionAccess(context)) return;
        if (stock != null) selectedStock = stock;
        if (selectedStock == null) {
            Intent intent = new Intent(context, OptionSearchActivity.class);
            intent.putExtra("from_trade", fromTrade);
            context.startActivity(intent);
        } else {
            OptionChainActivity.open(context, selectedStock, true, fromTrade);
        }
    }

    public static void start(Activity activity, int stockPageType) {
        // Passing null means a previously selected stock, if there is one, is reused instead of
        // showing search.
        open(activity, stockPageType, null);
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        Intent intent = getIntent();
        // A missing extra gives 0.
        fromTrade = intent.getIntExtra("from_trade", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_search;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
    }

    @Override
    protected void initBaseView() {
        // History must be loaded before the refreshList call at the end of this method, which
        // displays historyList.
        loadHistory();
        emptyView = findViewById(R.id.search_empty);
        emptyText = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WarrantSearchAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(
                (position, object) -> {
                    Stock stock = (Stock) object;
                    onItemSelected(position, stock);
                });
        adapter.setOnDeleteListener(
                stock -> {
                    removeHistory(stock);
                });
        headerText = findViewById(R.id.history_header_tv);
        clearIcon = findViewById(R.id.search_clear_iv);
        // This starts as GONE; the text watcher later uses INVISIBLE when the text is cleared.
        clearIcon.setVisibility(View.GONE);
        clearIcon.setOnClickListener(
                v -> {
                    clearSearchText(v);
                });
        trashIcon = findViewById(R.id.trash_can_iv);
        trashIcon.setOnClickListener(
                v -> {
                    clearHistory(v);
                });
        searchEdit = findViewById(R.id.search_key_et);
        searchEdit.addTextChangedListener(
                new TextWatcherAdapter() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Non-empty text starts a search; empty text goes back to the history
                        // list.
                        if (!TextUtils.isEmpty(s)) {
                            clearIcon.setVisibility(View.VISIBLE);
                            trashIcon.setVisibility(View.GONE);
                            searchStocks(s.toString());
                        } else {
                            clearIcon.setVisibility(View.INVISIBLE);
                            trashIcon.setVisibility(View.VISIBLE);
                            refreshList();
                        }
                    }
                });
        searchEdit.requestFocus();
        // 3 is EditorInfo.IME_ACTION_SEARCH, the action handled in onEditorAction.
        searchEdit.setImeOptions(3);
        searchEdit.setOnEditorActionListener((v, t, e) -> onEditorAction(v, t, e));
        refreshList();
    }

    private boolean onEditorAction(TextView v, int t, KeyEvent e) {
        if (EditorInfo.IME_ACTION_SEARCH == t) {
            // The search key opens a stock directly only when there is exactly one result;
            // otherwise it just hides the keyboard.
            if (searchResults.size() == 1) {
                addToHistory(searchResults.get(0));
                openOptionChain(searchResults.get(0));
            }
            hideKeyboard(searchEdit);
            return true;
        }
        return false;
    }

    private void clearSearchText(View v) {
        searchEdit.setText(null);
    }

    private void removeHistory(Stock stock) {
        // Removal relies on Stock's equality with the instance handed over by the adapter.
        historyList.remove(stock);
        refreshList();
        saveHistoryAsync();
    }

    private void onItemSelected(int position, Stock stock) {
        addToHistory(stock);
        openOptionChain(stock);
    }

    private void openOptionChain(Stock stock) {
        selectedStock = stock;
        OptionChainActivity.open(this, stock, true, fromTrade);
        finish();
    }

    private void refreshList() {
        headerText.setText(R.string.search_history);
        // The keyword is reset to null, so any late result compared in onSearchResult no longer
        // matches the current keyword.
        adapter.setKeyword(null);
        adapter.setHistoryMode(true);
        adapter.setDataList(historyList);
        // When the history is empty, the history-empty message replaces the list and the trash
        // icon is hidden.
        if (adapter.getItemCount() == 0) {
            showEmpty(getString(R.string.search_option_empty));
            trashIcon.setVisibility(View.GONE);
        } else {
            trashIcon.setVisibility(View.VISIBLE);
            showResults();
        }
    }

    private void showEmpty(String str) {
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText(str);
        recyclerView.setVisibility(View.GONE);
    }

    private void showResults() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void clearHistory(View v) {
        historyList.clear();
        refreshList();
        saveHistoryAsync();
        Tip.showToastById2(R.string.warrants_remove);
    }

    private void onSearchError(Throwable t) {
        YXLog.e(TAG, t);
        Tip.showToastById3(R.string.network_error_try_again);
    }

    private void onSearchResult(StocksStream stream) {
        if (stream.isSuccessed()) {
            // Only a response whose keyword matches the adapter's current keyword is shown, so a
            // response for older text gives an empty result list instead.
            if (stream.getKeyword().equals(adapter.getKeyword())
                    && stream.getStocks() != null) {
                showSearchResults(stream.getStocks());
            } else {
                showSearchResults(null);
            }
        } else {
            showSearchResults(null);
            if (stream.getError() != null
                    && stream.getError().getErrorCode() != 806000) {
                Tip.showToastById3(R.string.network_error_try_again);
            }
        }
    }

    private void searchStocks(String keyword) {
        // A call whose keyword no longer matches the field is ignored.
        if (!TextUtils.equals(keyword, searchEdit.getText().toString())) {
            return;
        }
        adapter.setKeyword(keyword);
        // The previous pipeline is disposed, so its result never reaches onSearchResult. Because
        // subscription is delayed by 500 ms, a keystroke inside that window cancels the request
        // before it is subscribed.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        StocksStream stream =
                QuoteManager.buildStocksStream(
                        keyword,
                        0,
                        50,
                        new String[] {"us"},
                        null,
                        null,
                        null,
                        null,
                        0,
                        null,
                        new int[] {103},
                        null);
        // Switching to the main thread comes before the filter because the filter reads the
        // EditText.
        searchDisposable =
                QuoteModelHelper.getQuoteManager()
                        .requestStream(stream)
                        .delaySubscription(500L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(
                                v -> {
                                    return hasSearchText(v);
                                })
                        .subscribe(
                                v -> {
                                    onSearchResult(v);
                                },
                                t -> {
                                    onSearchError(t);
                                });
    }

    /**
     * The stream argument is ignored; results are dropped when the text is empty or whitespace
     * only, which stops late results from overwriting the history list.
     */
    private boolean hasSearchText(StocksStream v) {
        return !TextUtils.isEmpty(searchEdit.getText().toString().trim());
    }

    private void showSearchResults(List<Stock> stocks) {
        // The same list instance is cleared and refilled. A null stocks value leaves it empty,
        // which shows the search-empty message.
        searchResults.clear();
        headerText.setText(R.string.search_result);
        if (stocks != null) {
            searchResults.addAll(stocks);
        }
        adapter.setHistoryMode(false);
        adapter.setDataList(searchResults);
        if (adapter.getItemCount() == 0) {
            showEmpty(getString(R.string.search_empty));
        } else {
            showResults();
        }
    }

    /**
     * Parse errors are caught and logged, keeping whatever was added before the failure. Entries
     * are skipped when null or when Stock.newStock returns null for them.
     */
    private void loadHistory() {
        try {
            List<StockHistoryItem> list =
                    SingleManager.getGson()
                            .fromJson(
                                    SharedPrefsUtils.getTools().getString(historyKey, ""),
                                    new TypeToken<List<StockHistoryItem>>() {}.getType());
            if (list != null) {
                for (StockHistoryItem item : list) {
                    if (item != null
                            && Stock.newStock(item.market, item.code, item.name) != null) {
                        historyList.add(Stock.newStock(item.market, item.code, item.name));
                    }
                }
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
    }

    /**
     * Entries are deduplicated by id and the chosen one is moved to the front; for example, [A, B,
     * C] with B selected becomes [B, A, C]. The list has no size limit.
     */
    private void addToHistory(Stock stock) {
        Stock removed = null;
        for (Stock item : historyList) {
            if (TextUtils.equals(item.getId(), stock.getId())) {
                removed = item;
                break;
            }
        }
        if (removed != null) {
            historyList.remove(removed);
        }
        historyList.add(0, stock);
        saveHistoryAsync();
    }

    private void saveHistoryAsync() {
        // A snapshot is built on the calling thread, so the background save never iterates
        // historyList while the UI changes it.
        ArrayList<StockHistoryItem> list = new ArrayList<>();
        for (Stock item : historyList) {
            list.add(new StockHistoryItem(item.getCode(), item.getMarket(), item.getName()));
        }
        SingleManager.getThreadPool()
                .executeInSingle(
                        () -> {
                            saveHistory(list);
                        });
    }

    /**
     * The list is written as Gson JSON under historyKey, which is the same form that loadHistory
     * reads back.
     */
    private void saveHistory(ArrayList<StockHistoryItem> list) {
        SharedPrefsUtils.getTools()
                .saveString(historyKey, SingleManager.getGson().toJson(list));
    }

    // true when the view is null-free and the touch lies outside its bounds
    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null) {
            // Coordinates are window-relative, matching the activity-level touch event. The
            // comparisons are strict, so a touch exactly on an edge counts as outside.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // The keyboard is hidden only when the touch is outside both the focused view and the
            // clear icon, so tapping clear keeps it open. With no focused view, nothing happens.
            if (isShouldHideInput(v, ev) && isShouldHideInput(clearIcon, ev)) {
                hideKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Disposing the pending search keeps its result from touching views after the activity is
        // destroyed.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Gson stores these public fields by name, so renaming them would stop saved history from
     * loading.
     */
    public static class StockHistoryItem {
        public String code;
        public String market;
        public String name;

        public StockHistoryItem(String code, String market, String name) {
            this.code = code;
            this.market = market;
            this.name = name;
        }
    }
}
