/*
 * Reads the stock and the session from the intent and stores the stock in the activity-scoped
 * TickDealViewModel. It adds the statistics fragment once and asks for the first statistics on
 * start.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;

/**
 * A stock's deals: the deal statistics (DealStaticsFragment) for a trading session (0 whole day,
 * 1..3 the market's sessions). It owns the TickDealViewModel its fragments share.
 */
public class TickDealActivity extends BaseActivity {

    public static final String KEY_STOCK = "KEY_STOCK";
    public static final String KEY_SESSION_TYPE = "key_session_type";

    private TickDealViewModel viewModel;
    /**
     * Set by the first request, so later onStart calls on this instance don't ask again while
     * deals is still null.
     */
    private boolean loading;

    public static void start(Context context, Stock stock, int sessionType) {
        context.startActivity(new Intent(context, TickDealActivity.class)
                .putExtra(KEY_STOCK, stock)
                .putExtra(KEY_SESSION_TYPE, sessionType));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tick_deal;
    }

    @Override
    protected void initBaseView() {
        viewModel = new ViewModelProvider(this).get(TickDealViewModel.class);
        viewModel.stock = getIntent().getParcelableExtra(KEY_STOCK);
        // Without a stock every load would fail on stock.getId(), so the screen closes.
        if (viewModel.stock == null) {
            finish();
            return;
        }
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.deal_title, viewModel.stock.getId().toUpperCase()));
        // After recreation the fragment manager restores the tagged fragment, and adding it again
        // would stack a second copy.
        if (getSupportFragmentManager().findFragmentByTag("deals") == null) {
            // commitNow attaches the fragment synchronously, so it is in place before onStart
            // makes the first request.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.deal_container, DealStaticsFragment.Companion.newInstance(getIntent().getIntExtra(KEY_SESSION_TYPE, 0)), "deals")
                    .commitNow();
        }
    }

    /** The first statistics are asked once the fragment has set the session of its views. */
    @Override
    protected void onStart() {
        super.onStart();
        // The view model outlives a rotation. If deals already holds an answer, the new instance
        // doesn't ask again; if the first call failed, deals is still null and it asks.
        if (viewModel != null && viewModel.getDeals().getValue() == null && !loading) {
            loading = true;
            viewModel.loadDeals();
        }
    }
}
