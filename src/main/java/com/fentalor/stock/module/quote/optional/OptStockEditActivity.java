/*
 * Full-screen editor for watchlist groups: a tab strip over a pager whose pages come from
 * OptStockEditAdapter, built from the stock id and group id passed as intent extras. Tapping the
 * finish text closes it. start opens the editor with no extras, while startWithGroup adds the
 * stock id, group name and group id.
 */
package com.fentalor.stock.module.quote.optional;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockEditAdapter;
import com.fentalor.stock.views.skin.SkinSlidingTabLayout;
import com.yx.basic.base.BaseActivity;

public class OptStockEditActivity extends BaseActivity {

    private TextView finishTextView;
    private SkinSlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private OptStockEditAdapter pagerAdapter;

    private void onFinishClick(View view) {
        finish();
    }

    public static void startWithGroup(Activity activity, String stockId, String groupName, int groupId) {
        Intent intent = new Intent(activity, OptStockEditActivity.class);
        intent.putExtra("stock_id", stockId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        activity.startActivity(intent);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, OptStockEditActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_optional_stock_group_manage;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        finishTextView = (TextView) findViewById(R.id.finish_tv);
        tabLayout = (SkinSlidingTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        finishTextView.setOnClickListener(this::onFinishClick);
        String stockId = getIntent().getStringExtra("stock_id");
        // With no group_id extra, as when opened through start, the adapter gets group 0 and a
        // null stock id.
        int groupId = getIntent().getIntExtra("group_id", 0);
        pagerAdapter = new OptStockEditAdapter(getSupportFragmentManager(), stockId, groupId);
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every page alive, so switching tabs never
        // rebuilds one.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setViewPager(viewPager);
        // Starts on the first tab and also tells the tab strip directly, so its indicator matches
        // the pager from the start.
        viewPager.setCurrentItem(0);
        tabLayout.onPageSelected(0);
    }
}
