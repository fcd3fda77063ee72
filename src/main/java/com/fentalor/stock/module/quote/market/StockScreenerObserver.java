package com.fentalor.stock.module.quote.market;

import event.ClickEvent;

import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.YXUtils;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;

import navigation.SchemeNavigator;

/**
 * The checks run in order: a logged-out user goes to login, a user without a trade account goes to
 * the trade tab, and only then does the screener open for "hs".
 */
class StockScreenerObserver extends NextObserver {
    final HSMarketFragment fragment;

    StockScreenerObserver(HSMarketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object o) {
        onNext((ClickEvent) o);
    }

    public void onNext(ClickEvent clickEvent) {
        super.onNext((Object)clickEvent);
        if (!SingleManager.getUserInfo().isLogin()) {
            ((BaseFragment)this.fragment).mActivity.startActivity(LoginActivity.newIntent(((BaseFragment)this.fragment).mActivity));
            return;
        }
        if (!UserUtil.hasTradeAccount()) {
            SchemeNavigator.open(((BaseFragment)this.fragment).mActivity, "exampleapp-goto://main_trade");
            return;
        }
        YXUtils.handleJumpType(((BaseFragment)this.fragment).mActivity, UserUIConfigResponse.JUMP_APP, "exampleapp-goto://stock_screener?market=hs", false);
    }
}
