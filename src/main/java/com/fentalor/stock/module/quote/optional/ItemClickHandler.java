/*
 * Turns taps, long presses and list callbacks on the watchlist RecyclerView into actions on the
 * owning OptStockFragment, and reads and writes that fragment's fields directly. A tap opens a web
 * fund page for OTC funds and the native stock detail screen for everything else. A long press
 * shows a drop-down menu, but only while the refresh layout is idle and the list is in its stored
 * order; the chosen menu entry is routed back into fragment methods. The handler holds no state of
 * its own, so the long press must set the fragment's selectedPosition before any menu action reads
 * it.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import kotlin.Unit;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.module.quote.optional.views.StockIdMapper;
import com.fentalor.stock.module.quote.search.PictureToLoadStockActivity;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.StockQuoteNavigation;
import com.fentalor.stock.utils.tip.Tip;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.List;

import optstock.OptStockHelper;

import com.fentalor.stock.utils.ListUtils;

class ItemClickHandler implements RecyclerClickListener.ItemListener {

    /**
     * The fragment whose stocks, adapter, popup and helper this handler uses and mutates.
     */
    final OptStockFragment owner;

    ItemClickHandler(OptStockFragment optStockFragment) {
        this.owner = optStockFragment;
    }


    @Override
    public void onItemClick(View view, int position) {
        // The row position indexes owner.stocks directly, so this assumes the adapter shows that
        // same list in the same order.
        Stock stock = owner.stocks.get(position);
        if (stock.isOtcFundStock()) {
            // OTC funds get a web detail page with an empty title, built from the stock code.
            CommonWebViewActivity.start(owner.mActivity, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
        } else {
            // The detail screen pages only through non-fund stocks, so the index is recomputed in
            // the filtered list; for example, with [A, fund F, B] a tap on B at position 2 gives
            // the filtered list [A, B] and index 1.
            List<Stock> filterStocks = ListUtils.filter(owner.stocks, it -> !it.isOtcFundStock());
            int index = filterStocks.indexOf(stock);
            StockQuoteNavigation.openStockDetail(owner.mActivity, filterStocks, index, this::verifyAccess);
        }
    }

    /**
     * Passed to the detail screen as its access callback; it forwards the flag to the fragment's
     * quote permission refresh.
     */
    private Unit verifyAccess(Boolean forceVerify) {
        owner.checkUserAccess(forceVerify);
        return null;
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Recorded even when no menu is shown, because every menu action later reads it.
        owner.selectedPosition = position;
        // The menu is offered only when no refresh is running and sortIndex is 0, because
        // move-to-top and the positions refer to the stored order.
        if (owner.refreshLayout.getState() == RefreshState.None && owner.sortIndex == 0) {
            // Pull-to-refresh stays off while the menu is open; the dismiss callback registered
            // below turns it back on.
            owner.refreshLayout.setEnableRefresh(false);
            // The popup is created once and reused for later long presses.
            if (owner.popupWindow == null) {
                owner.popupWindow = new StockIdMapper(owner.mActivity, this::onMenuItemSelected, false);
                owner.popupWindow.setOnDismiss(this::enableRefresh);
            }
            // The menu is anchored to the row's stock name view, shifted 21dp right and raised by
            // the name's height plus 52dp.
            owner.popupWindow.showAsDropDown(view.findViewById(R.id.stock_name), UIUtil.dip2px(21.0F), -view.findViewById(R.id.stock_name).getHeight() - UIUtil.dip2px(52.0F), Gravity.CENTER_HORIZONTAL);
        }
    }

    private void enableRefresh(Object o) {
        owner.refreshLayout.setEnableRefresh(true);
    }

    /**
     * The menu reports 0 for move to top, 1 for delete, 2 for the stock menu and 3 for edit; any
     * other value is ignored.
     */
    private void onMenuItemSelected(int type) {
        switch (type) {
            case 0:
                // 置顶
                owner.moveStockToTop();
                break;
            case 1:
                // 删除
                owner.confirmDelete();
                break;
            case 2:
                // The helper is created on first use and reloads the fragment's stocks after it
                // acts; a guest instead gets a dialog whose confirm button opens login and whose
                // cancel button does nothing.
                if (SingleManager.getUserInfo().isLogin()) {
                    if (owner.stockHelper == null) {
                        owner.stockHelper = new OptStockHelper((RxAppCompatActivity) owner.mActivity, this::reloadStocks);
                    }
                    owner.stockHelper.showStockMenu(owner.adapter.getItem(owner.selectedPosition));

                } else {
                    Tip.buildConfirmDialog(owner.getActivity(), "", owner.requireActivity().getString(R.string.pls_login), owner.getActivity().getString(R.string.login), this::openLogin, owner.getActivity().getString(R.string.next_time), ItemClickHandler::doNothing, true);
                }
                break;
            case 3:
                // 编辑
                OptStockEditActivity.startWithGroup(owner.getActivity(), owner.adapter.getItem(owner.selectedPosition)
                        .getId(), owner.groupName, owner.groupId);
                break;
            default:
                break;
        }
    }

    private static void doNothing() {
    }

    private void openLogin() {
        LoginActivity.start(owner.getActivity());
    }

    private void reloadStocks(Stock it) {
        owner.reloadStocks();
    }


    @Override
    public void onDismiss() {
        // The popup exists only after a long press has shown it at least once.
        if (owner.popupWindow != null) {
            owner.popupWindow.dismiss();
        }
        owner.clearSelection();
    }

    @Override
    public void onDataSetChanged() {
        // The new order is saved first, then the adapter is rebound and the sorted view refreshed.
        owner.saveStockOrder();
        owner.adapter.setDisplayItems(owner.displayItems);
        owner.refreshSortedList();
    }

    @Override
    public void onSearchClick() {
        // The search screen receives this group's id and name as extras.
        owner.mActivity.startActivity(new Intent(owner.mActivity, SearchActivity.class)
                .putExtra("group_id", owner.groupId)
                .putExtra("group_name", owner.groupName));

    }

    @Override
    public void onImageSearch() {
        PictureToLoadStockActivity.start(owner.mActivity);
    }
}
