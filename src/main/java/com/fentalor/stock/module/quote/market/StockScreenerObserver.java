/*
 * Handles throttled taps on the stock picker entrance in three steps. A user who is not logged in
 * is sent to login, a user for whom needsTradeAuth is false is routed to the main trade scheme,
 * and only the rest reach the stock screener scheme for the "hs" market.
 */
package com.fentalor.stock.module.quote.market;

import kotlin.Unit;

import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.YXUtils;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;

import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator;

class StockScreenerObserver extends NextObserver {
    final HSMarketFragment fragment;

    StockScreenerObserver(HSMarketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object o) {
        onNext((Unit) o);
    }

    public void onNext(Unit clickEvent) {
        super.onNext((Object)clickEvent);
        if (!SingleManager.getUserInfo().isLogin()) {
            LoginActivity.start(((BaseFragment)this.fragment).mActivity);
            return;
        }
        // The checks run in order, and each early return stops the next one, so the screener is
        // reached only after login and the trade check.
        if (!UserUtil.needsTradeAuth()) {
            SchemeNavigator.navigate(((BaseFragment)this.fragment).mActivity, "fentaLor-goto://main_trade");
            return;
        }
        YXUtils.handleJumpType(((BaseFragment)this.fragment).mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://stock_screener?market=hs", false);
    }
}
