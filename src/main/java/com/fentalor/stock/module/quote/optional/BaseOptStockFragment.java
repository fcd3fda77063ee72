package com.fentalor.stock.module.quote.optional;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.views.StockIdMapper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.trello.rxlifecycle4.android.FragmentEvent;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptListAction;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.ArrayList;
import java.util.List;

import event.ListModeEvent;
import event.NameCodeModeEvent;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableEmitter;
import optstock.OptStockHelper;

/**
 * One watch-list group's page: the group from the arguments (group_id, group_name), its stocks in
 * the shown order, the sort in force and the row picked by a long press. The list shows the
 * display settings (list mode, name/code mode) and follows their changes.
 */
public abstract class BaseOptStockFragment extends BaseFragment {

    RecyclerView recyclerView;
    OptStockAdapter adapter;
    ObservableEmitter<RealtimeStream> emitter;
    /** 0 unsorted, else an OptSortUtil.INDEX_* column. */
    int sortIndex;
    int rankOrder = OptSortUtil.ORDER_DESC;
    List<Stock> stocks = new ArrayList<>();
    /** The list mode in force (ListModeSettings): which quote columns the rows show. */
    int displayItems;
    int groupId;
    /** 0 the "all" group, 1 a market group, 2 a group the user made. */
    int groupType;
    String groupName;
    SmartRefreshLayout refreshLayout;
    int selectedPosition = -1;
    StockIdMapper popupWindow;
    OptStockHelper stockHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_stock;
    }

    @Override
    protected void getBundleData() {
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getInt("group_id");
            groupName = args.getString("group_name");
        }
        groupType = groupId == OptGroup.ID_ALL ? 0 : groupId < OptGroup.FIRST_CUSTOM_ID ? 1 : 2;
        displayItems = OptListAction.getOptListMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SingleManager.getRxBus().toAutoLifecycleObservable(this, ListModeEvent.class, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    displayItems = event.getValue();
                    if (adapter != null) {
                        adapter.setDisplayItems(displayItems);
                    }
                });
        SingleManager.getRxBus().toAutoLifecycleObservable(this, NameCodeModeEvent.class, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /** Applies the sort in force to the stocks and shows them. */
    void refreshSortedList() {
        if (sortIndex != 0) {
            OptSortUtil.sortStockByRankIndex(stocks, sortIndex, rankOrder);
        }
        adapter.setDataList(stocks);
    }

    /** Reads the group's stocks again and shows them. */
    protected void reloadStocks() {
        stocks = SingleManager.getOptStockManager().getStocks(groupId);
        adapter.setDataList(stocks);
    }

    /** Keeps the shown order as the group's order; a sorted list is not the user's order. */
    void saveStockOrder() {
        if (sortIndex == 0) {
            SingleManager.getOptStockManager().resetStocks(groupId, stocks);
        }
    }

    /** Forgets the long-pressed row. */
    void clearSelection() {
        selectedPosition = -1;
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
        }
    }

    /** Called when the page is refreshed; subclasses reload what they show. */
    public void onRefresh() {
    }
}
