/*
 * Shows the signed-in user's IPO subscription records on US exchanges in a paged, pull-to-refresh
 * list. It also adds group-buy order details to each row from a second request. loadRecords
 * fetches 30 records per page into the shared records list and advances pageNum until the list
 * reaches the server's total. onRefresh re-fetches page 1, with a page size equal to the current
 * list size, so all rows already loaded are replaced in one call. After each successful load,
 * requestGroupBuy asks for group-buy info on the loaded records and fills groupBuyOrders, which
 * the row binder reads by apply ID. Every change to records is followed by notifyDataSetChanged.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.SubscribeRecord;
import com.fentalor.stock.module.quote.api.request.GroupBuyRequest;
import com.fentalor.stock.module.quote.api.response.GroupBuyResponse;
import com.fentalor.stock.module.quote.api.response.SubscribeRecordListResponse;
import com.fentalor.stock.module.quote.market.view.GapLayout;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.AutoSizeTextView;
import com.fentalor.stock.views.itemdivider.CommonItemDivider;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import observer.ApiObserver;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 美股申购记录（已废弃）
 *
 */

@Deprecated
public class UsSubscribeRecordFragment extends BaseFragment implements OnRefreshLoadMoreListener, StateLayout.OnReloadListener {

    private RecyclerView recyclerView;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private SlimAdapter adapter;

    /**
     * Rows shown by the adapter. Page-1 loads and non-empty refreshes clear it; later pages append
     * to it.
     */
    private List<SubscribeRecord> records = new ArrayList<>();
    /**
     * Group-buy orders keyed by order_id_str. Entries are only added or overwritten here, never
     * removed.
     */
    private HashMap<String, GroupBuyResponse.OrderListBean> groupBuyOrders = new HashMap<>();

    private IPOLoader ipoLoader = new IPOLoader();
    /**
     * Next page for loadRecords to request. It starts at 1, onReload resets it, and it advances
     * only while the server total is not yet reached.
     */
    private int pageNum = 1;

    /**
     * Handle to the latest group-buy request chain. It is disposed before a new chain starts and
     * in onDestroy, so at most one chain is live.
     */
    private Disposable groupBuyDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_public_subscribe_record;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new CommonItemDivider(mActivity, 1, UIUtil.dip2px(14),
                getResources().getColor(R.color.grayBackground)));

        stateLayout = view.findViewById(R.id.state_layout);
        refreshLayout = view.findViewById(R.id.m_refreshLayout);
        // Load-more calls onLoadMore, which requests the current pageNum.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        stateLayout.setOnReloadListener(this);

        initEmptyView();

        adapter = SlimAdapter.create()
                .register(R.layout.item_new_stock_subscribe_record, SubscribeRecord.class, (item, injector) -> {

                    // Only the first row gets a 14dp top margin. The else branch resets recycled
                    // views, which could otherwise keep the first row's margin at another
                    // position.
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) injector.itemView().getLayoutParams();
                    if (injector.getItemPosition() == 0) {
                        params.setMargins(0, UIUtil.dip2px(14), 0, 0);
                    } else {
                        params.setMargins(0, 0, 0, 0);
                    }

                    AutoSizeTextView nameTv = injector.findViewById(R.id.stock_name_tv);
                    TextView codeTv = injector.findViewById(R.id.stock_code_tv);
                    TextView status = injector.findViewById(R.id.tv_status_name);

                    GapLayout gapSubscribeMode = injector.findViewById(R.id.gap_subscribe_mode);
                    GapLayout gapSubscribeType = injector.findViewById(R.id.gap_subscribe_type);
                    GapLayout stockNumber = injector.findViewById(R.id.gap_stock_num);
                    GapLayout totalizator = injector.findViewById(R.id.gap_stock_totalizator);
                    GapLayout publishTime = injector.findViewById(R.id.gap_stock_published_time);

                    // The subscribe-mode row is hidden, and logos are hidden on the remaining
                    // key/value rows.
                    gapSubscribeMode.setVisibility(View.GONE);
                    gapSubscribeType.setLogoIvVisibility(View.GONE);
                    stockNumber.setLogoIvVisibility(View.GONE);
                    totalizator.setLogoIvVisibility(View.GONE);
                    publishTime.setLogoIvVisibility(View.GONE);

                    stockNumber.setKey(mActivity.getString(R.string.reference_stock_price));

                    nameTv.setText(Utils.rebuildStringWithNoneEmpty(item.getStockName()));
                    // Renders as "(code exchange)", each part passed through
                    // Utils.rebuildStringWithNoneEmpty.
                    codeTv.setText(String.format("(%s %s)", Utils.rebuildStringWithNoneEmpty(item.getStockCode()),
                            Utils.rebuildStringWithNoneEmpty(item.getListExchanges())));
                    gapSubscribeType.setValue1(item.getApplyTypeName());
                    int labelCode = item.getLabelCode();
                    int color;
                    Drawable drawable;
                    // 1:申购进行中 4:已失效 7:中签
                    switch (labelCode) {
                        case 1:
                            drawable = ContextCompat.getDrawable(mActivity, R.drawable.ipo_subing);
                            if (drawable != null) {
                                drawable.setBounds(0, 0, UIUtil.dip2px(14), UIUtil.dip2px(12));
                            }
                            color = getResources().getColor(R.color.colorPrimaryDark);
                            break;
                        case 4:
                            drawable = ContextCompat.getDrawable(mActivity, R.drawable.ipo_cancel);
                            if (drawable != null) {
                                drawable.setBounds(0, 0, UIUtil.dip2px(12), UIUtil.dip2px(12));
                            }
                            color = getResources().getColor(R.color.cancel_tag_text_color);
                            break;
                        case 7:
                            //中签
                            drawable = ContextCompat.getDrawable(mActivity, R.drawable.ipo_successed);
                            if (drawable != null) {
                                drawable.setBounds(0, 0, UIUtil.dip2px(14), UIUtil.dip2px(14));
                            }
                            color = getResources().getColor(R.color.text_color_tips);
                            break;
                        case 9:
                        case 10:
                            //申购失败
                            drawable = ContextCompat.getDrawable(mActivity, R.drawable.ipo_fail);
                            if (drawable != null) {
                                drawable.setBounds(0, 0, UIUtil.dip2px(12), UIUtil.dip2px(12));
                            }
                            color = getResources().getColor(R.color.fail_tag_text_color);
                            break;
                        default:
                            drawable = ContextCompat.getDrawable(mActivity, R.drawable.ipo_waiting);
                            if (drawable != null) {
                                drawable.setBounds(0, 0, UIUtil.dip2px(15), UIUtil.dip2px(14));
                            }
                            color = getResources().getColor(R.color.waiting_tag_text_color);
                            break;
                    }
                    status.setCompoundDrawables(drawable, null, null, null);
                    status.setTextColor(color);
                    status.setText(item.getStatusName());

                    // Quantity is formatted with 0 decimals and the amount with 2. The trailing
                    // "--" argument is passed to addCommaForNumStr; the amount's unit is the
                    // currency name for the record's money type.
                    stockNumber.setValue1(String.format(getResources().getString(R.string.num_unit),
                            Utils.addCommaForNumStr(0, Double.valueOf(item.getApplyQuantity()), "--"), getResources().getString(R.string.stock_unit)));
                    totalizator.setValue1(String.format(getResources().getString(R.string.num_unit),
                            Utils.addCommaForNumStr(2, Double.valueOf(item.getTotalAmount()), "--"), YXUtils.getCurrencyName(mActivity, item.getMoneyType())));
                    //公布时间
                    String time = item.getPublishTime();
                    // Codes 7 and 9 show the allotted quantity in this row; all other codes show
                    // the announcement time. A time of 10 or more characters is cut to its first
                    // 10, a shorter one is shown whole, and null or empty shows "--".
                    if (labelCode == 7 || labelCode == 9) {
                        publishTime.setKey(getString(R.string.get_signing_num));
                        publishTime.setValue1(String.format(getString(R.string.unit_amount), "" + item.getAllottedQuantity()));
                        //中签信息设置数量
                    } else {
                        publishTime.setKey(getString(R.string.announce_the_successful_signing));
                        if (TextUtils.isEmpty(time)) {
                            publishTime.setValue1("--");
                        } else {
                            publishTime.setValue1(time.length() >= 10 ? time.substring(0, 10) : time);
                        }
                    }
                    injector.itemView().setOnClickListener(v -> openRecordDetail(item, v));
                    // Records are looked up by apply ID. emitGroupBuyRequest sends apply IDs, and
                    // onGroupBuyLoaded stores the replies by order_id_str. Until that reply
                    // arrives the lookup returns null and the group panel stays hidden.
                    GroupBuyResponse.OrderListBean orderInfo = groupBuyOrders.get(item.getApplyId());

                    // The panel is shown only for status 1, 2 or 3; null, 0, or 4 and above hide
                    // it. The else branch also clears a panel left visible on a recycled view.
                    if (orderInfo != null && orderInfo.status > 0 && orderInfo.status < 4) {
                        injector.visible(R.id.layout_group);
                        injector.text(R.id.tv_desc, orderInfo.getDesc());
                        injector.enable(R.id.btn_pintuan, orderInfo.isCanBuy());
                        injector.text(R.id.btn_pintuan, orderInfo.getBtnText());
                    } else {
                        injector.gone(R.id.layout_group);
                    }

                    injector.clicked(R.id.btn_pintuan, UsSubscribeRecordFragment::onGroupBuyClick);
                })
                .attachTo(recyclerView);
        // The adapter gets the records list itself, which is why later code mutates the list and
        // calls notifyDataSetChanged. loadRecords then fetches page 1.
        adapter.updateData(records);
        loadRecords();
    }

    /**
     * Centres the empty-state text horizontally, 80dp from the top, with an empty-history image
     * sized from 130dp and 120dp.
     */
    private void initEmptyView() {
        TextView tv = stateLayout.getEmptyTextView();
        ((LinearLayout)tv.getParent()).setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = UIUtil.dip2px(80);
        tv.setLayoutParams(lp);
        ResourceUtils.setTextDrawable(mActivity,tv, R.drawable.ic_record_history_empty,
                UIUtil.dip2px(130), UIUtil.dip2px(120));
    }

    // 详情
    private void openRecordDetail(SubscribeRecord item, View v) {
        Intent intent;
        intent = new Intent(mActivity, NewStockSubscribeRecordDetailActivity.class);
        // applyMode is sent as a String, so an apply type of 2 arrives as "2".
        intent.putExtra("applyId", item.getApplyId());
        intent.putExtra("applyMode",item.getApplyType()+"");
        startActivity(intent);
    }

    @Override
    public void onReload() {
        // Starts again from page 1 and clears the no-more-data flag, so load-more works after a
        // full reload.
        pageNum = 1;
        refreshLayout.setNoMoreData(false);
        loadRecords();
    }

    @Override
    public void onDestroy() {
        // The group-buy chain is not bound to the lifecycle the way the record loads are, so it is
        // disposed by hand here.
        if (groupBuyDisposable != null && !groupBuyDisposable.isDisposed()) {
            groupBuyDisposable.dispose();
        }
        super.onDestroy();
    }

    //刷新
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-down goes to the private onRefresh, which leaves pageNum untouched.
        onRefresh();
    }

    //加载更多
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadRecords();
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // Refreshes only when something is loaded. With an empty list onRefresh would ask for a
        // page size of 0.
        if (visible && !records.isEmpty()) {
            onRefresh();
        }
    }

    /**
     * Reloads every row already shown in one call. For example, after two pages records holds 60,
     * so this asks for pageNum 1 with pageSize 60, and pageNum stays at 3 for the next load-more.
     * An empty or failed result leaves the list and the state view unchanged.
     */
    private void onRefresh() {
        //pageNum固定为1
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        //pageSize为已有数据的size
        map.put("pageSize", records.size() + "");
        //指定为美股交易所
        map.put("exchangeType", "5");
        ipoLoader.getIPORecordList(map).compose(bindToLifecycle()).subscribe(new ApiObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    SubscribeRecordListResponse data = (SubscribeRecordListResponse) response.getData();
                    List<SubscribeRecord> tempList = data.getList();
                    // The list is replaced only when the reply has rows, so an empty reply keeps
                    // the current rows instead of blanking them.
                    if (tempList != null && tempList.size() > 0) {
                        stateLayout.showSuccessView();
                        records.clear();
                        records.addAll(tempList);
                        adapter.notifyDataSetChanged();
                        if (!records.isEmpty()) {
                            requestGroupBuy();
                        }
                    }
                }
                refreshLayout.finishRefresh();
            }
        });
    }

    private static void onGroupBuyClick(View view) {

    }

    private void requestGroupBuy() {
        if (groupBuyDisposable != null &&  !groupBuyDisposable.isDisposed()) {
            groupBuyDisposable.dispose();
        }
        // Create emits one request built from records when the chain is subscribed. flatMap sends
        // it, and filter drops failed replies and empty order lists, so onGroupBuyLoaded only sees
        // non-empty data. Errors are only logged.
        groupBuyDisposable = Observable.create(this::emitGroupBuyRequest)
                .flatMap(this::queryGroupBuyInfo)
                .filter(UsSubscribeRecordFragment::hasGroupBuyOrders)
                .subscribe(this::onGroupBuyLoaded, this::onGroupBuyError);
    }

    private void onGroupBuyLoaded(BaseResponse response) {
        GroupBuyResponse groupBuyResponse = (GroupBuyResponse) response.getData();
        // A reply that repeats an id overwrites the earlier entry, and the rebind then shows the
        // newest status.
        for (GroupBuyResponse.OrderListBean value : groupBuyResponse.order_list) {
            groupBuyOrders.put(value.order_id_str, value);
        }
        adapter.notifyDataSetChanged();
    }

    private void onGroupBuyError(Throwable e) {
        YXLog.e(TAG, e);
    }

    private void emitGroupBuyRequest(ObservableEmitter<GroupBuyRequest> e) {
        GroupBuyRequest request = new GroupBuyRequest();
        for (SubscribeRecord record : records) {
            // Only records with xchannel 1 are sent. If none qualify, the request still goes out
            // with an empty list.
            if (record.getXchannel() == 1) {
                request.biz_order_list.add(new GroupBuyRequest.BizOrderListBean(record.getApplyId(), 1));
            }
        }
        e.onNext(request);
    }

    private ObservableSource<BaseResponse> queryGroupBuyInfo(GroupBuyRequest request) {
        return ipoLoader.queryGroupBuyInfo(request);
    }

    private static boolean hasGroupBuyOrders(BaseResponse response) {
        // isSuccess is checked first, so the data is cast only on a successful reply.
        return response.isSuccess() && Check.isNotEmpty(((GroupBuyResponse) response.getData()).order_list);
    }

    // 申购记录查询列表（每页30条，加载更多时请求下一页）
    private void loadRecords() {
        Map<String, String> map = new HashMap<>();
        // Each page holds 30 records and pageNum picks the page. The list is filtered to US
        // exchanges with exchangeType 5.
        map.put("pageNum", pageNum + "");
        map.put("pageSize", "30");
        //指定为美股交易所
        map.put("exchangeType", "5");
        new IPOLoader().getIPORecordList(map).compose(bindToLifecycle()).subscribe(new ApiObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // When the device is online a failure shows the error view, and when offline the
                // timeout view. Both can replace rows already loaded.
                if (NetUtil.isNetWorkConnected(mActivity)) {
                    stateLayout.showErrorView();
                } else {
                    stateLayout.showTimeoutView();
                }
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    // On page 1 the list is cleared before adding, so initial loads and onReload
                    // replace the rows rather than append to them.
                    if (pageNum == 1) {
                        records.clear();
                    }
                    SubscribeRecordListResponse data = (SubscribeRecordListResponse) response.getData();
                    records.addAll(data.getList());
                    adapter.notifyDataSetChanged();
                    if (!records.isEmpty()) {
                        stateLayout.showSuccessView();
                        requestGroupBuy();
                    } else {
                        stateLayout.showEmptyView();
                    }
                    // For example, with a total of 75: page 1 gives 30 < 75 and pageNum becomes 2;
                    // page 2 gives 60 < 75 and pageNum becomes 3; page 3 gives 75, which is not
                    // less, so no-more-data is set. A total of 0 with no rows shows the empty view
                    // and also sets no-more-data.
                    int dataSize = data.getTotal();
                    if (records.size() < dataSize) {
                        pageNum++;
                    } else {
                        refreshLayout.setNoMoreData(true);
                    }
                } else {
                    // A failed reply shows the empty view even when earlier pages are still in
                    // records.
                    stateLayout.showEmptyView();
                }
                // finishLoadMore runs on every reply, including the first load and onReload, so
                // the load-more spinner never stays stuck.
                refreshLayout.finishLoadMore();
            }
        });
    }
}
