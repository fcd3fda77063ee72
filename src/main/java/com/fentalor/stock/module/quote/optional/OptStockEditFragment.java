/*
 * Lets the user manage the stocks of one watchlist group through a drag-sortable list with
 * multi-selection, bulk delete, move-to-top and adding the selection to other groups. The group id
 * and an optional preselected stock id come from the arguments built by newInstance and are read
 * in initBaseView before initViews runs. The local stocks list is shared with the adapter, so each
 * change to it is followed by a notifyDataSetChanged call, and changes are written back to the
 * stock manager from SingleManager by group id. reloadStocks refills the list from that manager on
 * setup and whenever the fragment becomes visible, sorting by market when smart sort is on.
 */
package com.fentalor.stock.module.quote.optional;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockManageAdapter;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.Check;
import com.yx.quote.domainmodel.model.Stock;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import optstock.OptStockHelper;


public class OptStockEditFragment extends BaseFragment implements OptStockManageAdapter.OnStockActionListener{

    private static final String KEY_GROUP_ID = "key_group_id";
    private static final String KEY_STOCK_ID = "key_stock_id";

    /**
     * Group whose stocks are shown and edited; stays 0 when the fragment has no arguments.
     */
    public int groupId;

    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    /**
     * Drag-drop wrapper around adapter; the RecyclerView shows this wrapper, while adapter keeps
     * the selection state.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private TextView selectAllButton;
    private TextView deleteButton;
    private TextView addToGroupButton;

    private OptStockManageAdapter adapter;
    private RecyclerViewDragDropManager itemTouchManager;

    /**
     * The same list instance is handed to the adapter, so it is changed in place with clear,
     * addAll and remove rather than replaced, which keeps the adapter seeing updates.
     */
    private ArrayList<Stock> stocks = new ArrayList<>();
    /**
     * Id of a stock to preselect and scroll to; null or empty means nothing is preselected.
     */
    private String stockId;

    /**
     * Created on the first add-to-group click and reused afterwards.
     */
    private OptStockHelper groupAddHelper;

    public static OptStockEditFragment newInstance(int groupId, String stockId) {

        Bundle args = new Bundle();
        args.putString(KEY_STOCK_ID, stockId);
        args.putInt(KEY_GROUP_ID, groupId);
        OptStockEditFragment fragment = new OptStockEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_stock_edit_group;
    }

    @Override
    protected void initBaseView(View baseView) {
        super.initBaseView(baseView);
        // Arguments must be read before initViews, because initViews uses groupId and stockId for
        // button visibility and the initial selection.
        Bundle argument = getArguments();
        if (argument != null) {
            groupId = argument.getInt(KEY_GROUP_ID);
            stockId = argument.getString(KEY_STOCK_ID);
        }
        initViews(baseView);
        bindListeners();
    }



    private void bindListeners(){


        selectAllButton.setOnClickListener(this::onSelectAllClick);
        addToGroupButton.setOnClickListener(this::onAddToGroupClick);
        deleteButton.setOnClickListener(this::onDeleteClick);

        itemTouchManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragPositionChanged(int first, int second) {

            }

            @Override
            public void onItemDragMoveDistanceUpdated(int first, int second) {

            }

            // After a drop, the list is re-sorted by market if smart sort is on, so with smart
            // sort the dragged order does not last; a new copy of the list is then saved as the
            // group's order.
            @Override
            public void onItemDragFinished(int fromPos, int toPos, boolean result) {
                sortStocksIfSmart();
                adapter.notifyDataSetChanged();
                List<Stock> list = new ArrayList<>();
                list.addAll(stocks);
                SingleManager.getOptStockManager().resetStocks(groupId, list);
            }

            @Override
            public void onItemDragStarted(int position) {

            }
        });

    }

    /**
     * Moves the item to the front, saves, then reloads from the manager; with [A, B, C] and
     * position 2 the saved list is [C, A, B], re-sorted on reload if smart sort is on.
     */
    @Override
    public void onStockToTop(int position) {
        Stock stock = stocks.remove(position);
        stocks.add(0,stock);
        SingleManager.getOptStockManager().resetStocks(groupId,stocks);
        reloadStocks();
        Tip.showToastQuiet(String.format(getResources().getString(R.string.stock_toTop),stock.getName()));

    }

    @Override
    public void onSelectionChanged() {
        updateButtons(adapter.getSelectedIds().size());
    }

    /**
     * Runs as the confirm action of the delete dialog; after removal it shows the label without a
     * count, disables the button and clears the selection.
     */
    private void deleteSelectedStocks() {
        removeSelectedFromGroup();
        deleteButton.setText(R.string.optionalStockManager_delete);
        deleteButton.setEnabled(false);
        adapter.clearSelection();
    }

    private void initViews(View baseView) {
        emptyLayout = baseView.findViewById(R.id.empty_layout);
        recyclerView = baseView.findViewById(R.id.recycler_view);
        selectAllButton = baseView.findViewById(R.id.tv_all);

        itemTouchManager = new RecyclerViewDragDropManager();
        adapter = new OptStockManageAdapter(mActivity, stocks, this);
        wrappedAdapter = itemTouchManager.createWrappedAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResourceUtils.getDrawable(mActivity, R.drawable.line_divider), true));

        itemTouchManager.attachRecyclerView(recyclerView);

        deleteButton = baseView.findViewById(R.id.delete);

        // Delete is hidden when groupId is 4; INVISIBLE keeps its layout space so the other
        // buttons do not shift.
        if(groupId == 4){
            deleteButton.setVisibility(View.INVISIBLE);
        }else{
            deleteButton.setVisibility(View.VISIBLE);
        }

        addToGroupButton = baseView.findViewById(R.id.tv_update_group);
        // Add-to-group is shown only when the custom optional feature is supported, again keeping
        // its space when hidden.
        if(SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CUSTOM)){
            addToGroupButton.setVisibility(View.VISIBLE);
        }else{
            addToGroupButton.setVisibility(View.INVISIBLE);
        }

        // The argument stock is selected before the list is loaded, so the buttons are set for a
        // count of 1 up front.
        if (!Check.isEmpty(stockId)) {
            adapter.selectStock(stockId);
            updateButtons(1);
        } else {
            updateButtons(0);
        }

        reloadStocks();
        // targetPos stays 0 when no stock matches, and scrolling happens only for positions above
        // 0 since the list already starts at the top.
        int targetPos = 0;
        for (int i = 0; i < stocks.size(); i++) {
            Stock item = stocks.get(i);
            if (TextUtils.equals(item.getId(), stockId)) {
                targetPos = i;
                break;
            }
        }
        if (targetPos>0){
            recyclerView.scrollToPosition(targetPos);
        }
    }

    private void onSelectAllClick(View view) {
        // Toggles the selection: with 3 of 5 selected it selects all, with 5 of 5 it clears.
        if (adapter.getSelectedIds().size() != adapter.getItemCount()) {
            adapter.selectAll();
        } else {
            adapter.clearSelection();
        }
    }

    private void onAddToGroupClick(View v) {
        // Without a login it shows a login prompt instead of opening the group picker.
        if (!SingleManager.getUserInfo().isLogin()) {//未登录
            doLoginAction();
            return;
        }
        if (groupAddHelper == null) {
            groupAddHelper = new OptStockHelper((BaseActivity) mActivity,null);
        }
        groupAddHelper.addToGroup(getSelectedStocks(),groupId);
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    private void doLoginAction() {
        Tip.buildConfirmDialog(mActivity,
                "",
                getString(R.string.pls_login),
                getString(R.string.login),
                this::openLogin,
                getString(R.string.next_time),
                OptStockEditFragment::onLoginLater,
                true);

    }

    private static void onLoginLater() {
    }

    private void openLogin() {
        BaseActivity baseActivity = (BaseActivity) mActivity;
        Intent intent = new Intent(mActivity, LoginActivity.class);
        baseActivity.startActivityForResult(intent,OptStockEditFragment::onLoginResult);

    }

    /**
     * Closes the host activity only when the login screen returns RESULT_OK; any other result
     * leaves it open.
     */
    private static void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            activity.finish();
        }
    }

    private void onDeleteClick(View v) {
        // The message depends on the group id: ids below 11 get the text about deleting from all
        // groups.
        Tip.buildConfirmDialog(mActivity,
                "",
                getString(groupId < 11 ?R.string.tips_for_delete_stock_from_all_group : R.string.tip_for_delete_optional_stock),
                getString(R.string.confirm),
                this::deleteSelectedStocks,
                getString(R.string.cancel),
                OptStockEditFragment::doNothing,
                true);
    }

    private static void doNothing() {

    }


    /**
     * Each selected id is matched against stocks ignoring case; ids with no match are skipped, and
     * matches leave both the manager and the local list. The success toast shows however many
     * matched.
     */
    private void removeSelectedFromGroup() {
        for (String stock : adapter.getSelectedIds()) {
            Stock stockDto = findStock(stock);
            if (null != stockDto) {
                SingleManager.getOptStockManager().removeStock(groupId, stockDto);
                stocks.remove(stockDto);
            }
        }
        Tip.showToastById2(R.string.delete_success);
    }

    private Stock findStock(String id) {
        for (Stock stock : stocks) {
            if (TextUtils.equals(stock.getId().toLowerCase(), id.toLowerCase())) {
                return stock;
            }
        }
        return null;
    }

    private void updateButtons(int selectedCount) {
        // Select-all looks selected only when every item is selected and there is at least one, so
        // an empty list with 0 selected leaves it unselected.
        selectAllButton.setSelected(selectedCount == adapter.getItemCount() && selectedCount > 0);
        deleteButton.setText(ResourceUtils.getString(R.string.optionalStockManager_deleteWithNumber, selectedCount));
        addToGroupButton.setText(ResourceUtils.getString(R.string.add_to_group_unit, selectedCount));
        deleteButton.setEnabled(selectedCount > 0);
        addToGroupButton.setEnabled(selectedCount > 0);
    }

    /**
     * Collects selected stocks in list order, stops once as many as there are selected ids are
     * found, then reverses them; [A, B, C, D] with B and D selected gives [D, B].
     */
    private List<Stock> getSelectedStocks() {
        List<Stock> stocks = new ArrayList<>();
        for (Stock stock : this.stocks) {
            if (adapter.getSelectedIds().contains(stock.getId())) {
                stocks.add(stock);
                if (stocks.size() >= adapter.getSelectedIds().size()) {
                    break;
                }
            }
        }
        Collections.reverse(stocks);
        return stocks;
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible) {
            // Reloading on each show picks up changes made to the group elsewhere while this
            // fragment was hidden.
            reloadStocks();
        }
    }

    private void sortStocksIfSmart() {
        if (SingleManager.getOptStockManager().isSmartSort()) {
            Collections.sort(stocks, OptStockEditFragment::compareByMarket);
        }
    }

    /**
     * Refills the shared list in place, applies smart sort, notifies the adapter and shows the
     * empty layout only when no stocks remain.
     */
    private void reloadStocks() {
        stocks.clear();
        stocks.addAll(SingleManager.getOptStockManager().getStocks(groupId));
        sortStocksIfSmart();
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(stocks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Market ordering used for smart sort, taken from OptSortUtil.sortByMarket.
     */
    private static int compareByMarket(Stock prev, Stock next) {
        return OptSortUtil.sortByMarket(prev, next);
    }
}
