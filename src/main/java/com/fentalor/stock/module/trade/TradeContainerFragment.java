package com.fentalor.stock.module.trade;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.hold.CryptoAssetFragment;
import com.fentalor.stock.module.trade.hold.MultiAssetFragment;
import com.fentalor.stock.module.user.fund.FundPwdLoginFragment;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle4.android.FragmentEvent;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.UserManager;

/**
 * MainActivity's trade tab: the fund-account login (FundPwdLoginFragment) until the user is
 * trade-logged-in, then the trade home (MultiAssetFragment), or, for a user with a crypto account,
 * a choice between it and the crypto home (CryptoAssetFragment). A user change shown while the
 * login is in front is its login going through: for a user-id account (auth mode "user") the
 * bound user id is the trade login. Logging out brings the login back.
 */
public class TradeContainerFragment extends BaseFragment {

    private static final String TAG_LOGIN = "trade_login";
    private static final String TAG_ASSETS = "trade_assets";
    private static final String TAG_CRYPTO = "trade_crypto";

    private TabLayout accountTabs;
    private boolean pendingContent;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trade_container;
    }

    @Override
    protected void initBaseView(View view) {
        accountTabs = view.findViewById(R.id.tab_account);
        accountTabs.addTab(accountTabs.newTab().setText(R.string.trade_home_securities));
        accountTabs.addTab(accountTabs.newTab().setText(R.string.trade_home_crypto));
        accountTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showContent();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class, FragmentEvent.DESTROY_VIEW)
                .subscribe(event -> onUserChanged());
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserInfo.class, FragmentEvent.DESTROY_VIEW)
                .subscribe(user -> view.post(this::showContent));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingContent) {
            pendingContent = false;
            showContent();
        }
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showContent();
    }

    private void onUserChanged() {
        UserInfo user = SingleManager.getUserInfo();
        if (!user.isLogin()) {
            user.setTradeLogin(false);
        } else if (isShowing() && getChildFragmentManager().findFragmentByTag(TAG_LOGIN) != null
                && "user".equals(user.getAuthMode())) {
            user.setTradeLogin(true);
        }
        View view = getView();
        if (view != null) {
            view.post(this::showContent);
        }
    }

    /** Shows the login (made anew for the user's info as it now is) or the (crypto) trade home as the user's state says. */
    private void showContent() {
        if (!isAdded() || getChildFragmentManager().isStateSaved()) {
            pendingContent = true;
            return;
        }
        UserInfo user = SingleManager.getUserInfo();
        boolean tradeLogin = user.isLogin() && user.isTradeLogin();
        boolean hasCrypto = !TextUtils.isEmpty(user.getCryptoFundAccount());
        accountTabs.setVisibility(tradeLogin && hasCrypto ? View.VISIBLE : View.GONE);
        String tag = !tradeLogin ? TAG_LOGIN : hasCrypto && accountTabs.getSelectedTabPosition() == 1 ? TAG_CRYPTO : TAG_ASSETS;
        if (!TAG_LOGIN.equals(tag) && getChildFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        Fragment content = TAG_LOGIN.equals(tag) ? new FundPwdLoginFragment()
                : TAG_CRYPTO.equals(tag) ? new CryptoAssetFragment() : new MultiAssetFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_trade_content, content, tag).commitNow();
    }

    /** The page in front: the login or a trade home. */
    public Fragment getContent() {
        return getChildFragmentManager().findFragmentById(R.id.fl_trade_content);
    }
}
