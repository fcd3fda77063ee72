/*
 * Shows a paged, filterable list of order records for one market inside a fragment. The filters
 * are a date flag or an explicit yyyyMMdd range, a status value and an optional stock, all held in
 * fields that queryOrders reads to build a TradeOrderRequest. queryOrders fetches one page through
 * TradeLoader and either replaces or appends to the shared orderList. bindOrders then turns
 * orderList into adapter rows, marking the first row of each creation date so TickTitleDecoration
 * draws a date header. Filter pop-ups, pull-to-refresh, bus events and visibility changes mostly
 * funnel into refreshOrders, which clears the list and requests page 1.
 */
package com.fentalor.stock.module.trade.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.TradeOrderRequest;
import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp;
import com.fentalor.stock.module.trade.api.response.TradeOrderResponse;
import com.fentalor.stock.module.trade.hold.view.OrderFilterPop;
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter;
import com.fentalor.stock.module.trade.views.TickTitleDecoration;
import com.fentalor.stock.module.trade.views.DateFilterPop;
import com.fentalor.stock.module.trade.views.StockIdMapper;
import com.fentalor.stock.module.trade.views.StockSelectPop;
import com.fentalor.stock.utils.CenterConfigHolder;
import com.fentalor.stock.utils.OrderTextUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import event.OrderRefreshEvent;
import event.StockSelectedEvent;

import com.trello.rxlifecycle4.android.FragmentEvent;

import observer.ApiObserver;

import orderitem.OrderListItem;

import com.jakewharton.rxbinding4.view.RxView;

/**
 * Implements both refresh listeners itself, so pull-down maps to refreshOrders and pull-up maps to
 * queryOrders(pageIndex).
 */
public class StockOrderRecordFrag extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Next page to request. queryOrders sets it to page + 1 after each successful response, and
     * loadMoreOrders treats the value 1 as nothing loaded yet.
     */
    private int pageIndex = 1;
    /**
     * Rows per page request; loadMoreOrders uses orderList.size() instead.
     */
    private final int pageSize = 30;
    /**
     * Subscription captured in queryOrders' onSubscribe, so a new page request can drop the
     * previous one before its response lands.
     */
    private Disposable requestDisposable;
    /**
     * Date filter sent with each request. 6 marks an explicit startDate/endDate range; other
     * values select a quick range.
     */
    private int dateFlag = 1;
    private OrderListAdapter adapter;
    /**
     * Raw list of TradeOrderResponse.ListBean accumulated across pages: page 1 clears it and later
     * pages append.
     */
    private ArrayList orderList = new ArrayList();
    /**
     * Current date from the last response, passed to DateUtil.getDateByStr when formatting row
     * dates.
     */
    private String nowDate;

    /**
     * Read once when the fragment is constructed and may be null; then date limits are skipped and
     * quick labels come from the string array resource.
     */
    private final OrderQueryOptionResp queryOption = CenterConfigHolder.INSTANCE.getOrderQueryOption();
    private TextView stockText;
    private TextView statusText;
    private TextView dateText;
    /**
     * Explicit range bounds as yyyyMMdd strings, which clampDateRange compares as integers.
     */
    private String startDate;
    private String endDate;
    private Stock stock;
    private OrderFilterPop filterPop;
    /**
     * Status value sent with the request; null means the "all" option is selected.
     */
    private String statusFilter;
    private String market;
    private DateFilterPop datePicker;
    /**
     * When true, rows open the order detail; otherwise rows get cancel or modify actions according
     * to the bean flags.
     */
    private boolean isHistory;
    private StockIdMapper cryptoPop;

    /**
     * Row click handler for history mode; it returns null because the Kotlin callback type expects
     * Unit.
     */
    private Unit openOrderDetail(TradeOrderResponse.ListBean item) {
        OrderDetailActivity.start(getContext(), item.market, item.orderId);
        return null;
    }

    /**
     * Clamps filter values restored from arguments to the limits in queryOption, and does nothing
     * if queryOption or any of its needed parts is null.
     */
    private void clampDateRange() {
        if (queryOption == null || queryOption.getQuickRanges() == null || queryOption.getMinDate() == null || queryOption.getMaxDate() == null) {
            return;
        }
        // Keeps the selected quick range within the configured list. For example, with 4 ranges
        // any flag above 3 but the custom-range flag 6 becomes 3.
        dateFlag = dateFlag == 6 ? dateFlag : Math.min(dateFlag, queryOption.getQuickRanges().size() - 1);
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            try {
                // yyyyMMdd strings order correctly as integers, so a start date earlier than the
                // configured minimum is raised to that minimum. A parse failure stops the clamping
                // at that step and is only printed.
                startDate = String.valueOf(Math.max(Integer.parseInt(startDate), Integer.parseInt(DateUtil.formatDateToStr(queryOption.getMinDate(), "yyyyMMdd"))));
                endDate = String.valueOf(Math.min(Integer.parseInt(endDate), Integer.parseInt(DateUtil.formatDateToStr(queryOption.getMaxDate(), "yyyyMMdd"))));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With a single quick range there is nothing to choose, so the date selector is hidden but
        // keeps its layout space.
        if (queryOption.getQuickRanges().size() == 1) {
            dateText.setVisibility(View.INVISIBLE);
        }
    }

    private void dispose() {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }

    private void onStatusClick(View v) {
        showStatusFilterPop();
    }

    /**
     * Binds one status option row: its label text and selected state, which the selector drawables
     * use to highlight the current filter.
     */
    private static void bindOrderFilterItem(AllOrderActivity.FilterOption item, IViewInjector injector) {
        injector.text(R.id.text_tv, item.getText());
        injector.selected(R.id.text_tv, item.isSelected());
    }


    /**
     * Positive-button callback of the date pop-up. A non-null type means a quick range was picked,
     * and the list reloads only if the flag changed. A null type means a custom range: the flag
     * becomes 6, both dates are stored as yyyyMMdd and the list always reloads.
     */
    private void onDateSelected(int typeFlag, String type, Date startDate, Date endDate) {
        if (type != null) {
            if (this.dateFlag != typeFlag) {
                // The new flag is assigned inside the call, so the label text and the field change
                // together.
                dateText.setText(OrderTextUtils.getDateRangeText(this.dateFlag = typeFlag));
                pageIndex = 1;
                refreshOrders();
            }
        } else {
            dateFlag = 6;
            // Shows the custom range on two lines, with the start date followed by a dash, then
            // the end date.
            dateText.setText(String.format("%s-\n%s", DateUtil.formatDateToStr(startDate, "yyyyMMdd"), DateUtil.formatDateToStr(endDate, "yyyyMMdd")));
            this.startDate = DateUtil.formatDateToStr(startDate, "yyyyMMdd");
            this.endDate = DateUtil.formatDateToStr(endDate, "yyyyMMdd");
            pageIndex = 1;
            refreshOrders();
        }
    }

    /**
     * Returns the parsed argument, or the current dateFlag when the string is empty or not a
     * number; a parse failure is logged.
     */
    private int parseDateFlag(String flagStr) {
        try {
            if (!TextUtils.isEmpty(flagStr)) {
                return Integer.parseInt(flagStr);
            }
        } catch (Exception e) {
            YXLog.e(TAG, "dateFlagToIndex: ", e);
        }
        return dateFlag;
    }

    /**
     * The date pop-up is built lazily on first use and reused afterwards, so the config values
     * read here (min/max dates, tips, quick labels) are taken only once.
     */
    private void showDatePopup() {
        if (datePicker == null) {
            String content = getString(R.string.order_date_filter_tips_sub);
            ArrayList<String> quick = new ArrayList<>();
            Date minDate = null, maxDate = null;
            if (queryOption == null) {
                // Without config there is no min/max date limit and the quick labels come from the
                // order_date_filter array.
                quick.addAll(Arrays.asList(getResources().getStringArray(R.array.order_date_filter)));
            } else {
                minDate = queryOption.getMinDate();
                maxDate = queryOption.getMaxDate();
                content = queryOption.getRangeText();
                quick.addAll(queryOption.getQuickDataList());
            }

            datePicker = new DateFilterPop.Builder(mActivity).setDateRange(minDate, maxDate).setBackgroundColor(R.color.colorForeground).
                setTitle(ResourceUtils.getString(R.string.trade_time), 16, R.color.dark_default_text_color, true).
                setQuickOptions(3, quick).
                setQuickOptionStyle(R.color.selector_color_text_focus_state, 14, R.drawable.selector_order_select_tv).
                setCustomTitle(getString(R.string.diy), 16, R.color.dark_default_text_color, true).
                setTips(content, 12, R.color.textColorSecond).
                setDateItemStyle(14, R.color.selector_color_text_focus_state, R.drawable.selector_order_select_tv).
                setDateLabel(ResourceUtils.getString(R.string.date)).
                setMaxRange(365, TimeUnit.DAYS).setShowQuickOptions(true).setShowCustomRange(true).setCalendarStyle(14, R.color.selector_textcolor_date_dark, 3, ResourceUtils.getSkinColor(mActivity, R.color.dividerColor)).
                setNegativeButton(getString(R.string.cancel), 16, R.color.textColorSecond, R.drawable.shape_btn_negative).
                setPositiveButton(getString(R.string.confirm), 16, R.color.white, R.drawable.shape_btn_positive, this::onDateSelected).build();
            // Dismissing the pop-up clears dateText's selected state after a delay, so the toggle
            // in initListeners starts unselected on the next click.
            datePicker.setOnDismissListener(this::onDateDismiss);
        }
        // Each show re-applies the current flag and range, so the pop-up reflects filters set
        // elsewhere, such as those from arguments.
        datePicker.setSelection(dateFlag, DateUtil.generateDate(startDate, "yyyyMMdd"), DateUtil.generateDate(endDate, "yyyyMMdd")).showAsDropDown(dateText, 0, UIUtil.dip2px(1));
    }

    /**
     * Confirm callback of the status pop-up. It reads the first selected option and reloads only
     * if that option's value differs from statusFilter; an empty selection does nothing.
     */
    private Unit onStatusFilterResult(List items) {
        if (items.isEmpty()) {
            return null;
        }
        AllOrderActivity.FilterOption item = (AllOrderActivity.FilterOption) items.get(0);
        // The "all" option carries a null value, which becomes a null filter.
        String statusVal = item.getValue() != null ? (String) item.getValue() : null;
        if (TextUtils.equals(statusFilter, statusVal)) {
            return null;
        }
        statusFilter = statusVal;
        statusText.setText(item.getText());
        // refreshOrders clears the current rows and requests page 1 with the new status.
        refreshOrders();

        return null;
    }

    private void deselectDateView() {
        dateText.setSelected(false);
    }

    /**
     * The pop-up is built once, but each show rebuilds its options so the selected flags match the
     * current statusFilter.
     */
    private void showStatusFilterPop() {
        if (filterPop == null) {
            filterPop = new OrderFilterPop.Builder(getContext())
                .setCancelButton(ResourceUtils.getString(R.string.cancel), ResourceUtils.getColor(R.color.textColorSecond), 16)
                .setCancelBackground(ResourceUtils.getDrawable(R.drawable.shape_btn_negative))
                .setConfirmButton(ResourceUtils.getString(R.string.confirm), ResourceUtils.getColor(R.color.white), 16)
                .setConfirmBackground(ResourceUtils.getDrawable(R.drawable.shape_bg_order_confirm))
                .register(R.layout.header_order_filter, AllOrderActivity.FilterHeader.class, StockOrderRecordFrag::bindHeaderItem)
                .register(R.layout.item_order_filter, AllOrderActivity.FilterOption.class, StockOrderRecordFrag::bindOrderFilterItem)
                .setOnConfirmListener(this::onStatusFilterResult)
                .build();
        }
        filterPop.setItems(buildStatusOptions()).showAsDropDown(statusText, 0, UIUtil.dip2px(1));
    }

    private void finishRefreshAndLoad() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Builds a header followed by one option per status value. Each option is marked selected when
     * its value equals statusFilter, and "all" is selected when statusFilter is empty.
     */
    private List buildStatusOptions() {
        List options = new ArrayList();
        options.add(new AllOrderActivity.FilterHeader(ResourceUtils.getString(R.string.order_status), false, true));
        options.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.all), "status", null, TextUtils.isEmpty(statusFilter)));
        options.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.traded_all), "status", "0", "0".equals(statusFilter)));
        options.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.part_traded), "status", "3", "3".equals(statusFilter)));
        options.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.waiting_traded), "status", "2", "2".equals(statusFilter)));
        options.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.part_removed), "status", "7", "7".equals(statusFilter)));
        options.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.had_removed), "status", "6", "6".equals(statusFilter)));
        options.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.place_order_fail), "status", "-1", "-1".equals(statusFilter)));
        options.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.traded_scrap), "status", "8", "8".equals(statusFilter)));
        return options;
    }

    private static void bindHeaderItem(AllOrderActivity.FilterHeader item, IViewInjector injector) {
        injector.text(R.id.title_tv, item.getTitle());
    }

    /**
     * Empty callback handed to the cancel action; nothing is refreshed from here.
     */
    private static Unit noAction() {
        return null;
    }

    /**
     * Retry handler for the error or timeout view: it shows the loading view before requesting
     * page 1.
     */
    private void reloadOrders() {
        stateLayout.showLoadingView();
        refreshOrders();
    }


    /**
     * @param page 页面
     */
    private void queryOrders(final int page) {
        // Dropping the earlier page request first means only the latest request updates orderList
        // and pageIndex.
        dispose();
        // dateFlag is sent as a string and market in upper case; when no stock is chosen, an empty
        // code is sent.
        TradeOrderRequest request = new TradeOrderRequest(startDate, endDate, dateFlag + "", market.toUpperCase(),
            statusFilter, page, pageSize, stock == null ? "" : stock.getCode());

        Observable<BaseResponse<TradeOrderResponse>> observable = TradeLoader.get().queryAllOrderRecord(request);
        observable.subscribe(new ApiObserver<BaseResponse<TradeOrderResponse>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                finishRefreshAndLoad();
                // On failure with nothing shown, a timeout gets its own view and both refresh
                // gestures are turned off, so only the reload button retries. If rows are already
                // shown, they stay visible.
                if (orderList.isEmpty()) {
                    if (e instanceof SocketTimeoutException) {
                        stateLayout.showTimeoutView();
                    } else {
                        stateLayout.showErrorView();
                    }
                    setRefreshEnabled(false);
                } else {
                    stateLayout.showSuccessView();
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                requestDisposable = d;
            }

            @Override
            public void onNext(BaseResponse<TradeOrderResponse> response) {
                super.onNext(response);

                finishRefreshAndLoad();
                if (response.isSuccess()) {
                    // Page 1 replaces the list and later pages append, then the whole list is
                    // rebound.
                    nowDate = response.getData().nowDate;
                    if (page == 1) {
                        orderList.clear();
                    }
                    orderList.addAll(response.getData().list);
                    bindOrders(orderList);
                    if (orderList.size() == 0) {
                        stateLayout.showEmptyView();
                    } else {
                        stateLayout.showSuccessView();
                    }
                    // The next pull-up asks for the following page; for example, after page 2
                    // succeeds, pageIndex becomes 3.
                    pageIndex = page + 1;
                    setRefreshEnabled(true);
                    // No more data once the returned page number reaches the page count, for
                    // example pageNum 3 with pages 3.
                    refreshLayout.setNoMoreData(response.getData().pageNum >= response.getData().pages);
                } else {
                    // A non-success response is handled like an error, and the server message is
                    // shown as a toast.
                    if (orderList.isEmpty()) {
                        stateLayout.showErrorView();
                        setRefreshEnabled(false);
                    } else {
                        stateLayout.showSuccessView();
                    }
                    Tip.showToastText(response.getMsg());
                }

            }
        });
    }

    /**
     * Rebuilds every adapter row from the given orders on each call. A bean becomes a title bar
     * when it is first or its creation date differs from the previous bean's, so headers group
     * only consecutive beans with equal dates.
     */
    private void bindOrders(List orderList) {
        if (orderList == null || orderList.isEmpty()) {
            adapter.setItems(null);
            return;
        }

        List items = new ArrayList();
        for (int i = 0; i < orderList.size(); i++) {
            TradeOrderResponse.ListBean bean = (TradeOrderResponse.ListBean) orderList.get(i);
            if (i == 0) {
                bean.setTitleBar(true);
            } else {
                bean.setTitleBar(!TextUtils.equals(((TradeOrderResponse.ListBean) orderList.get(i - 1)).getCreateDate(), bean.getCreateDate()));
            }

            // Only the first item built from each bean gets the date, title flag and actions; the
            // rest of that bean's items are added unchanged.
            List<OrderListItem> list = bean.buildOrderItem(mActivity, false);
            OrderListItem orderItem = list.get(0);
            // DateUtil picks the row's date text from the creation date and nowDate, using the ymd
            // and md formats from resources.
            orderItem.setDate(DateUtil.getDateByStr(bean.getCreateDate(), nowDate, ResourceUtils.getString(R.string.date_format_ymd), ResourceUtils.getString(R.string.date_format_md)));
            orderItem.setShowTitle(bean.isTitleBar());
            if (isHistory) {
                orderItem.setOnItemClick(() -> openOrderDetail(bean));
            } else {
                // Cancel and modify actions are attached only when the matching server flag equals
                // 1.
                if (bean.cancelFlag == 1) {
                    orderItem.setCancelAction(bean.buildCancelMarketAction(mActivity, StockOrderRecordFrag::noAction));
                }
                if (bean.modifyFlag == 1) {
                    orderItem.setModifyAction(bean.buildModifyAction(mActivity, true));
                }
            }
            items.addAll(list);
        }
        adapter.setItems(items);
    }

    /**
     * Pull-to-refresh and load-more are always switched on or off together.
     */
    private void setRefreshEnabled(boolean enable) {
        refreshLayout.setEnableRefresh(enable);
        refreshLayout.setEnableLoadMore(enable);
    }

    /**
     * Posted on dateText, so the state is cleared on the UI thread about 100 ms after the pop-up
     * closes.
     */
    private void onDateDismiss() {
        dateText.postDelayed(this::deselectDateView, 100);
    }

    private void initListeners(final View root) {
        root.findViewById(R.id.status_layout).setOnClickListener(this::onStatusClick);
        // Clicks are throttled to one per 500 ms. Each click toggles dateText's selected state and
        // opens the pop-up only when the view becomes selected.
        RxView.clicks(dateText).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new ApiObserver<Unit>() {
            @Override
            public void onNext(Unit event) {
                super.onNext(event);
                dateText.setSelected(!dateText.isSelected());
                if (dateText.isSelected()) {
                    showDatePopup();
                }
            }
        });
        // Clamping runs here, after dateText has been found, because it may hide that view.
        clampDateRange();
        RxView.clicks(root.findViewById(R.id.stock_layout)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new ApiObserver<Unit>() {
            @Override
            public void onNext(Unit event) {
                super.onNext(event);

                // Crypto markets use a StockIdMapper pop-up in crypto mode, built once. Other
                // markets get a new StockSelectPop on each click, limited to the markets whose
                // trade features are supported.
                if (StockUtils.isCryptosMarket(market)) {
                    if (cryptoPop == null) {
                        cryptoPop = new StockIdMapper(requireContext());
                        cryptoPop.setCryptoMode(true);
                    }
                    cryptoPop.show(root.findViewById(R.id.layout_header), stock, false);

                } else {
                    IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
                    ArrayList<String> arrays = new ArrayList<>();
                    if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_HK)) {
                        arrays.add("hk");
                    }
                    if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_US) || featureStrategy.isSupportFeature(Feature.OPTION_ACCOUNT_OPEN)) {
                        arrays.add("us");
                    }
                    if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_CN)) {
                        arrays.add("sh");
                        arrays.add("sz");
                    }
                    String[] supportMarktes = arrays.toArray(new String[0]);
                    StockSelectPop popup = new StockSelectPop(stock, mActivity, false, supportMarktes, null);
                    popup.bindAnchor(mActivity, stockText);
                    popup.showAsDropDown(stockText, 0, UIUtil.dip2px(1));
                    // The keyboard is requested 180 ms after the pop-up is shown, posted on its
                    // search view.
                    popup.getSearchView().postDelayed(() -> popup.showKeyboard(), 180);
                }
            }
        });
    }

    /**
     * Puts the market under key_market, then copies any extra arguments; a key_market in the
     * extras overrides the market parameter.
     */
    public static StockOrderRecordFrag newInstance(String market, Bundle bundle) {
        StockOrderRecordFrag orderRecordFrag = new StockOrderRecordFrag();
        Bundle info = new Bundle();
        info.putString("key_market", market);
        if (bundle != null && !bundle.isEmpty()) {
            info.putAll(bundle);
        }
        orderRecordFrag.setArguments(info);
        return orderRecordFrag;
    }

    /**
     * Reads the filters from arguments. A non-empty key_start_date and key_end_date pair overrides
     * the parsed key_date_flag with 6, and market falls back to "hk" when it is absent or empty.
     */
    @Override
    protected void getBundleData() {
        super.getBundleData();
        if (getArguments() != null) {
            market = getArguments().getString("key_market");
            isHistory = getArguments().getBoolean("KEY_IS_HISTORY");

            String startStr = getArguments().getString("key_start_date");
            String endStr = getArguments().getString("key_end_date");
            dateFlag = parseDateFlag(getArguments().getString("key_date_flag"));
            if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr)) {
                dateFlag = 6;
                startDate = startStr;
                endDate = endStr;
            }
            stock = Stock.newStock(getArguments().getString("key_stock_id"));
        }
        if (TextUtils.isEmpty(market)) {
            market = "hk";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_record;
    }

    /**
     * Finds the views and fills the filter labels from the current fields. It then wires the
     * refresh layout, empty view, adapter, date-header decoration and click listeners. Automatic
     * load-more is off, so a further page loads only through onLoadMore.
     */
    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        statusText = view.findViewById(R.id.tv_status);
        stockText = view.findViewById(R.id.tv_stock);
        dateText = view.findViewById(R.id.tv_date);

        statusText.setText(OrderTextUtils.getStatusText(statusFilter));
        if (dateFlag == 6) {
            dateText.setText(String.format("%s-\n%s", startDate, endDate));
        } else {
            dateText.setText(OrderTextUtils.getDateRangeText(dateFlag));
        }
        String stockName = stock == null ? ResourceUtils.getString(StockUtils.isCryptosMarket(market) ? R.string.all_products : R.string.all_stock) : String.format("%s %s", stock.getCode(), stock.getName());
        stockText.setText(stockName);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableAutoLoadMore(false);

        stateLayout = view.findViewById(R.id.layout_state);
        TextView tvState = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        tvState.setText(R.string.not_order);
        ResourceUtils.setTextDrawable(mActivity, tvState, R.drawable.order_empty, UIUtil.dip2px(120), UIUtil.dip2px(120));

        adapter = new OrderListAdapter();
        adapter.setDarkMode(false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The decoration receives adapter.getItems(). A row gets a date header when it is an
        // OrderListItem whose showTitle flag was set by bindOrders.
        recyclerView.addItemDecoration(new TickTitleDecoration(mActivity, adapter.getItems()) {
            @Override
            public String getTitle(Object item) {
                return item instanceof OrderListItem ? ((OrderListItem) item).getDate() : "";
            }

            @Override
            public boolean isTitleItem(Object item) {
                return item instanceof OrderListItem && ((OrderListItem) item).isShowTitle();
            }
        });
        recyclerView.setAdapter(adapter);
        stateLayout.setOnReloadListener(this::reloadOrders);

        initListeners(view);

    }

    /**
     * Refetches everything already loaded in one request: page 1 with a page size equal to
     * orderList.size(), for example 60 rows after two pages. If pageIndex is still 1, it falls
     * back to refreshOrders. The list is replaced only on success with at least one row; pageIndex
     * and the no-more-data state stay unchanged.
     */
    public void loadMoreOrders() {
        if (pageIndex == 1) {
            refreshOrders();
            return;
        }
        TradeOrderRequest request = new TradeOrderRequest(startDate, endDate, dateFlag + "", market.toUpperCase(),
            statusFilter, 1, orderList.size(), stock == null ? "" : stock.getCode());
        Observable<BaseResponse<TradeOrderResponse>> observable = TradeLoader.get().queryAllOrderRecord(request);
        observable.subscribe(new ApiObserver<BaseResponse<TradeOrderResponse>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                finishRefreshAndLoad();
            }

            @Override
            public void onNext(BaseResponse<TradeOrderResponse> response) {
                super.onNext(response);
                if (response.isSuccess() && response.getData().list.size() > 0) {
                    stateLayout.showSuccessView();
                    nowDate = response.getData().nowDate;
                    orderList.clear();
                    orderList.addAll(response.getData().list);
                    bindOrders(orderList);
                }
                finishRefreshAndLoad();
            }
        });
    }

    /**
     * Does nothing before initBaseView has set refreshLayout. Otherwise it clears the rows,
     * re-enables load-more and fetches page 1.
     */
    public void refreshOrders() {
        if (refreshLayout != null) {
            orderList.clear();
            adapter.setItems(null);
            refreshLayout.setNoMoreData(false);
            queryOrders(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with code 10000 reloads the already loaded rows through loadMoreOrders.
        if (resultCode == 10000) {
            loadMoreOrders();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a page request from queryOrders that is still in flight.
        dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the adapter rows go with the view; orderList is kept and rebound in
        // onVisibleChange.
        adapter.setItems(null);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Requests pageIndex, which queryOrders advanced after the last success.
        queryOrders(pageIndex);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        refreshOrders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 监听股票更换
        SingleManager.getRxBus().toAutoLifecycleObservable(this, StockSelectedEvent.class, FragmentEvent.PAUSE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new NextObserver<StockSelectedEvent>() {
                @Override
                public void onNext(StockSelectedEvent evt) {
                    super.onNext(evt);
                    // Subscriptions end on PAUSE and are made again on each resume. Events that
                    // arrive while the fragment is not showing are dropped, so that stock change
                    // is not applied.
                    if (!isShowing()) {
                        return;
                    }
                    onStockChanged(evt.getStock());
                }
            });

        // Reload the first page when this event arrives
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OrderRefreshEvent.class, FragmentEvent.PAUSE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new NextObserver<OrderRefreshEvent>() {
                @Override
                public void onNext(OrderRefreshEvent evt) {
                    super.onNext(evt);
                    if (!isShowing()) {
                        return;
                    }
                    // Unlike refreshOrders, this keeps the current rows on screen until page 1
                    // arrives and replaces them.
                    queryOrders(1);
                }
            });

    }

    @Override
    protected void onSkinChanged(boolean isDark) {
        // Forces the date-header decoration to redraw after a skin change.
        recyclerView.invalidateItemDecorations();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // On becoming visible, an empty list loads page 1; otherwise the stored orders are
        // rebound, which also restores rows cleared in onDestroyView.
        if (isVisible) {
            if (orderList.isEmpty()) {
                refreshOrders();
            } else {
                stateLayout.showSuccessView();
                bindOrders(orderList);
            }
        }
    }

    /**
     * Ignored before the views exist or when the new stock has the same market and code as the
     * current one. A null stock shows the "all" label, and crypto coins show only their code. Any
     * accepted change reloads page 1.
     */
    public void onStockChanged(Stock newStock) {
        if (stockText == null) {
            return;
        }
        // If both stocks are null this check does not match, so the label is reset and the list
        // reloads.
        if (newStock != null && stock != null && TextUtils.equals(stock.getMarket(), newStock.getMarket()) && TextUtils.equals(stock.getCode(), newStock.getCode())) {
            return;
        }

        if (newStock != null && newStock.isCryptosCoin()) {
            stockText.setText(newStock.getCode());
        } else {
            stockText.setText(newStock == null ? ResourceUtils.getString(StockUtils.isCryptosMarket(market) ? R.string.all_products : R.string.all_stock) : String.format("%s %s", newStock.getCode(), newStock.getName()));
        }
        stock = newStock;
        refreshOrders();

    }
}
