/*
 * Hosts a stock's financial report screen and switches between a chart fragment and a text list
 * fragment in one container. initBaseView stores the stock from the intent in an activity-scoped
 * view model, hooks up the radio group and adds the chart fragment once. Later radio changes go
 * through showFragment, which creates a fragment by tag on first use and hides every other one.
 * Fragments are found by the tags "CHART" and "TEXT", so these tags must stay in step with
 * createFragment.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.TitleRadioGroup;
import com.yx.basic.base.BaseActivity;

/**
 * 个股 - 财报
 */
public class StockFinanceActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private StockFinanceViewModel viewModel;
    private FragmentManager fragmentManager;
    public TitleRadioGroup radioGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_finance;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // Any throwable during setup closes the activity instead of leaving it half built.
        try {
            TitleBar titleBar = findViewById(R.id.tv_titlebar);
            titleBar.setTitle(getString(R.string.stock_finance_title));

            // The view model is scoped to this activity, and the stock must be stored on it before
            // any fragment is created, because createFragment reads it.
            viewModel = new ViewModelProvider(this).get(StockFinanceViewModel.class);
            viewModel.stock = getIntent().getParcelableExtra("KEY_STOCK");

            radioGroup = findViewById(R.id.finance_radio_group);
            radioGroup.setOnCheckedChangeListener(this);
            fragmentManager = getSupportFragmentManager();

            initFragments();
        } catch (Throwable e) {
            finish();
        }
    }

    /**
     * 初始化 fragment
     */
    private void initFragments() {
        // When a "CHART" fragment already exists, as after the fragment manager restores its
        // state, no second copy is added.
        if (fragmentManager.findFragmentByTag("CHART") != null) {
            return;
        }
        FinanceChartFragment defFragment = new FinanceChartFragment();
        fragmentManager.beginTransaction()
                .add(R.id.framelayout, defFragment, "CHART")
                .commit();
    }

    /**
     * 显示对应的fragment
     *
     * @param name 类型名称
     */
    private void showFragment(String name) {
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A fragment created here is only pending in this transaction and is not yet returned by
        // getFragments(), so the loop does not hide it and it shows as added.
        if (fragment == null) {
            fragment = createFragment(name);
            ft.add(R.id.framelayout, fragment, name);
        }
        // 显示目标Fragment，隐藏其他Fragment
        for (Fragment f : fragmentManager.getFragments()) {
            if (f.getTag() != null && name.equals(f.getTag())) {
                ft.show(f);
            } else {
                ft.hide(f);
            }
        }
        ft.commit();
    }

    private Fragment createFragment(String name) {
        // Only the text fragments receive this bundle; the chart fragment is built without
        // arguments.
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_STOCK", viewModel.stock);
        switch (name) {
            case "CHART":
                //图表
                return new FinanceChartFragment();
            // Any name other than "CHART" yields a text fragment, and isHSStock picks which of the
            // two list fragments is built.
            default:
                //文字
                if (viewModel.stock.isHSStock()) {
                    //A股
                    AshareFinanceListFragment fragment = new AshareFinanceListFragment();
                    return fragment.initialization(bundle);
                } else {
                    FinanceListFragment fragment = new FinanceListFragment();
                    return fragment.initialization(bundle);
                }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids other than the two radio buttons are ignored.
        if (checkedId == R.id.radio_charts) {
            //图表
            showFragment("CHART");
        } else if (checkedId == R.id.radio_list) {
            //文字
            showFragment("TEXT");
        }
    }
}
