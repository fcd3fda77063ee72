/*
 * Hosts the market screen's top bar and a tab pager. onCreate fills two parallel lists, where
 * titles[i] names fragments[i]: the market tab always, and a second tab only when the
 * SMARTPICKS_ICON feature is supported. The lifecycle runs onCreate before the view is created, so
 * the lists are filled before initBaseView pads the title bar under the status bar, wires the
 * throttled search button and the message button, attaches the message badge and builds the pager
 * from the lists. The badge attached in initBaseView is detached in onDestroy.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import kotlin.Unit;

import com.jakewharton.rxbinding4.view.RxView;

import com.fentalor.stock.R;
import com.fentalor.stock.databinding.FragmentMarketContainerBinding;
import com.fentalor.stock.module.quote.search.SearchAllActivity;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.utils.SafetyUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import badge.MessageBadgeManager;

import com.yx.basic.utils.SkinUtil;

import viewstyle.ViewStyler;

public class MarketContainerFragment extends BaseBindFragment<FragmentMarketContainerBinding> {

    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();


    private void setupPager() {
        mViewBinding.viewPager.setAdapter(new MarketPagerAdapter(getChildFragmentManager()));
        mViewBinding.tabLayout.setAlwaysBold(true);
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager);
        // With only one tab, the selected color is set to the unselected color, so the lone tab
        // does not look selected.
        if (titles.size() == 1) {
            mViewBinding.tabLayout
                    .setTextSelectColor(mViewBinding.tabLayout.getTextUnselectColor());
        }
    }


    private void onSearchClick(Unit clickEvent) {
        SearchAllActivity.start(mActivity);
    }

    private void onMessageClick(View view) {
        MessageCenterActivity.openMessageCenter((BaseActivity) mActivity);
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        int statusBarHeight = UIUtil.getStatusBarHeight(mActivity);
        View topView = mViewBinding.titleBar;
        UIUtil.setStatusBarColor(mActivity, android.R.color.transparent);
        // The status bar is made transparent, so its height is added to the bar's existing top
        // padding to keep the content below it.
        topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + statusBarHeight, topView.getPaddingRight(), topView.getPaddingBottom());
        // throttleFirst ignores repeat taps within 500 ms, so one burst of taps opens search only
        // once.
        RxView.clicks(view.findViewById(R.id.iv_search)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(this::onSearchClick);
        mViewBinding.ivMessage.setOnClickListener(this::onMessageClick);
        MessageBadgeManager.getInstance().attach(mViewBinding.ivMessage, 0, 2);

        setupPager();

        ViewStyler.apply(mViewBinding.themedView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YXLog.v(TAG, SafetyUtil.rsaEncrypt(TAG));
        initFragments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageBadgeManager.getInstance().detach(mViewBinding.ivMessage);
    }

    private void initFragments() {
        titles.add(ResourceUtils.getString(R.string.market));
        Fragment quoteFragment = new MarketsFragment();
        // The container's own arguments are passed through unchanged to the market tab.
        quoteFragment.setArguments(getArguments());
        fragments.add(quoteFragment);

        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SMARTPICKS_ICON)) {
            titles.add(ResourceUtils.getString(R.string.stock_king));
            fragments.add(new SmartAdviserFragment());
        }

    }

    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        super.onVisibleChange(isVisibleToUser);
        if (isVisibleToUser) {
            // Status bar icons follow the current skin, light mode for the day skin and dark mode
            // for night.
            if (!SkinUtil.isSkinNightMode()) {
                UIUtil.lightMode(mActivity);
            } else {
                UIUtil.darkMode(mActivity);
            }
        }
    }

    private class MarketPagerAdapter extends FragmentPagerAdapter {
        public MarketPagerAdapter(FragmentManager fm) {
            // With this behavior, only the current page reaches the resumed state, so other tabs
            // stay paused until selected.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
