/*
 * An Android activity that lists derivative assets so the user can pick one and hand it back to
 * the caller. The "DerivativeType" intent extra selects the title and the query, and the activity
 * closes at once if that extra is empty. onStart, pull-to-refresh, the state layout's reload and
 * every sort change in the filter header all call loadStocks, which cancels any pending request
 * and replaces the shared list in place. Tapping a row, or getting a result from the search
 * screen, finishes with RESULT_OK and the key_market and key_symbol extras.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.warrant.WarrantStockSearchActivity;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import quoteformat.ColorAmountFormatter;

import observer.ApiObserver;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class DerivativeStockListActivity extends BaseActivity implements
        LandTitleContainer.OnStateChangeListener {

    private SmartRefreshLayout refreshLayout;
    private LandTitleContainer filterContainer;
    private RecyclerView recyclerView;
    private StateLayout stateLayout;
    private SlimAdapter adapter;
    private TitleBar titleBar;

    private MarketLoader marketLoader = new MarketLoader();
    /**
     * The adapter is given this list once, so it must be changed in place and never reassigned.
     */
    private List<AssetQuote> stocks = new ArrayList<>();
    /**
     * Set to statusCode - 1 by onStateChanged and sent to queryAssetList as the sort field.
     */
    private int filterType = 1;
    private boolean descending = false;
    private String derivativeType;
    private Disposable disposable;

    @Override protected int getLayoutId() {
        return R.layout.activity_derivative_stock_layout;
    }

    @Override protected void initBaseData() {
        super.initBaseData();
        derivativeType = getIntent().getStringExtra("DerivativeType");
        // Without a type there is nothing to query, so the activity closes.
        if (TextUtils.isEmpty(derivativeType)) {
            finish();
        }
    }

    @Override protected void initBaseView() {
        super.initBaseView();
        findViewById(R.id.warrant_search_tv).setOnClickListener(this::onSearchClick);
        filterContainer = findViewById(R.id.layout_filter);
        // The first header child is disabled so it does not take taps.
        filterContainer.getChildAt(0).setEnabled(false);
        filterContainer.registerListener();
        filterContainer.setDoubleStatus(true);
        // Header state 2 marks a descending sort and 1 an ascending one, the same encoding
        // onStateChanged reads back. With descending false, the header starts at 1.
        filterContainer.reSetChildState(2, descending ? 2 : 1);
        filterContainer.setChangeListener(this);

        stateLayout = findViewById(R.id.state_layout);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);

        titleBar = findViewById(R.id.title_bar);
        if ("cbbc".equals(derivativeType)) {
            titleBar.setTitle(ResourceUtils.getString(R.string.cbbc_list));
        } else {
            titleBar.setTitle(ResourceUtils.getString(R.string.warrant_list));
        }

        refreshLayout.setOnRefreshListener(this::onRefresh);
        stateLayout.setOnReloadListener(this::reload);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(
                ResourceUtils.getDrawable(R.drawable.line_divider), true));
        adapter = SlimAdapter.create()
                .register(R.layout.derivative_stock_item, AssetQuote.class, new SlimInjector<AssetQuote>() {
                    // The price arrives as a scaled integer divided by 10^priceBase. For
                    // latestPrice 12345 and priceBase 3, that gives 12.345. pctchng is divided by
                    // 100 and formatted with 2 as the first argument plus "%", so 250 becomes 2.5
                    // before formatting. Both texts are colored from the sign of pctchng.
                    @Override public void onInject(AssetQuote assetQuote, IViewInjector injector) {
                        injector.text(R.id.stock_name_tv, assetQuote.getName())
                                .text(R.id.stock_code_tv, assetQuote.getSymbol() + "." + assetQuote.getMarket().toUpperCase())
                                .text(R.id.price_tv, Utils.reBuildNum(assetQuote.getPriceBase(), assetQuote.getLatestPrice()/Math.pow(10, assetQuote.getPriceBase())))
                                .text(R.id.roc_tv, Utils.reBuildNumWidthSign(2, assetQuote.getPctchng()/100d) + "%")
                                .textColor(R.id.price_tv, ColorAmountFormatter.colorOf(assetQuote.getPctchng()))
                                .textColor(R.id.roc_tv, ColorAmountFormatter.colorOf(assetQuote.getPctchng())
                        );

                        // throttleFirst lets through only the first tap in each 500 ms window, so
                        // a double tap cannot finish twice. A new click subscription is made on
                        // each bind of the row.
                        com.jakewharton.rxbinding4.view.RxView.clicks(injector.itemView()).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new ApiObserver<Unit>() {

                            @Override public void onNext(Unit event) {
                                super.onNext(event);
                                finishWithResult(assetQuote.getMarket(), assetQuote.getSymbol());
                            }
                        });
                    }
                })
                .attachTo(recyclerView);
        adapter.updateData(stocks);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one passed to WarrantStockSearchActivity.start in
        // onSearchClick. Both extras must be present for the result to be forwarded.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String market = data.getStringExtra("key_market");
            String symbol = data.getStringExtra("key_symbol");
            if (market != null && symbol != null) {
                finishWithResult(market, symbol);
            }
        }
    }

    private void reload() {
        loadStocks();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadStocks();
        // The spinner closes after a fixed 1000 ms, independent of the request.
        this.refreshLayout.finishRefresh(1000);
    }

    private void onSearchClick(View view) {
        if (ClickThrottle.tryAcquire()) {
            WarrantStockSearchActivity.start(this, 0, false, derivativeType, 0);
        }
    }

    @Override public void onStart() {
        super.onStart();
        loadStocks();
    }

    @Override public void onStateChanged(int statusCode, int periodState) {
        // periodState 2 is read as descending, and any other value as ascending.
        this.filterType = statusCode - 1;
        this.descending = periodState == 2;
        loadStocks();
    }

    /**
     * Disposing the previous request keeps a late response for an old sort from overwriting the
     * new one. The last argument is 1 for ascending and 0 for descending. On error, rows already
     * loaded stay visible, and the error view appears only when the list is empty.
     */
    private void loadStocks() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        marketLoader.queryAssetList(derivativeType, filterType, !descending ? 1 : 0)
                .compose(bindToLifecycle()).subscribe(new ApiObserver() {
            @Override public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                DerivativeStockListActivity.this.disposable = d;
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                if (!stocks.isEmpty()) {
                    stateLayout.showSuccessView();
                } else {
                    stateLayout.showErrorView();
                }
            }

            @Override public void onNext(Object response) {
                super.onNext(response);
                BaseResponse baseResponse = (BaseResponse)response;
                if (baseResponse != null) {
                    if (baseResponse.isSuccess()) {
                        AssetListResponse assetListResponse = (AssetListResponse)baseResponse.getData();
                        // The list is replaced only on a successful response with a non-null list.
                        // Otherwise the old rows remain, and the empty or success view is chosen
                        // from them.
                        if (assetListResponse != null && assetListResponse.getList() != null) {
                            stocks.clear();
                            stocks.addAll(assetListResponse.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                if (!stocks.isEmpty()) {
                    stateLayout.showSuccessView();
                } else {
                    stateLayout.showEmptyView();
                }
            }
        });
    }

    /**
     * Returns the chosen asset to the caller through RESULT_OK and closes this screen. Row taps
     * and search results both use this one exit path.
     */
    private void finishWithResult(String market, String symbol) {
        Intent intent = new Intent();
        intent.putExtra("key_market", market);
        intent.putExtra("key_symbol", symbol);
        setResult(RESULT_OK, intent);
        finish();
    }
}
