package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.utils.YXUtils;
import com.yx.basic.base.BaseActivity;

import java.util.Arrays;

/**
 * The full rank list of a section (extras market, SORT_TYPE, SORT_ASC, platecode, title; the
 * route market_rank gives rankCode as platecode): the rank by plate code that the market pages
 * ask for, in the Connect rank's list (sortable header, rows open the stock page paging through
 * the list). The other rank screens are this list for their own plate code.
 */
public class StockRankListActivity extends BaseActivity {
    protected String market;
    protected String plateCode;
    protected String title;

    @Override
    protected void getBundleData() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        market = intent.getStringExtra("market");
        if (market == null && data != null) {
            market = data.getQueryParameter("market");
        }
        if (market == null) {
            market = "hk";
        }
        plateCode = intent.getStringExtra("platecode");
        title = intent.getStringExtra("title");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listed_rank;
    }

    @Override
    protected void initBaseView() {
        ((TextView) findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(title) ? YXUtils.getMarketTitle(market, plateCode) : title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.pb_loading).setVisibility(View.GONE);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            Bundle args = new Bundle();
            args.putString("market", market);
            args.putString("platecode", plateCode);
            args.putInt("SORT_TYPE", getIntent().getIntExtra("SORT_TYPE", 1));
            args.putBoolean("SORT_ASC", getIntent().getBooleanExtra("SORT_ASC", false));
            PlateRankFragment fragment = new PlateRankFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commitNowAllowingStateLoss();
        }
    }

    /** The Connect rank's list for the plate code and first sort it is given. */
    public static class PlateRankFragment extends RankByRocFragment {
        @Override
        protected void getBundleData() {
            super.getBundleData();
            sortType = requireArguments().getInt("SORT_TYPE");
            isDescending = !requireArguments().getBoolean("SORT_ASC");
        }

        @Override
        protected void initBaseView(View root) {
            super.initBaseView(root);
            // The header marks the first sort where it has a column for it (RankByRocFragment's codes,
            // where the grids' amplitude 6 is 14).
            ((LandTitleContainer) root.findViewById(R.id.ll_container)).reSetChildState(
                    Arrays.asList(2, 1, 4, 12, 15, 5, 62, 16, 10, 20, 14, 11, 21, 61, 40).indexOf(sortType == 6 ? 14 : sortType), isDescending ? 2 : 1);
        }

        @Override
        protected String getPlateCode() {
            return requireArguments().getString("platecode");
        }
    }
}
