/*
 * A screen with a title, a back button and one ListedFragment in fl_content. As the RankPageHost,
 * it lets the fragment report back. onRankLoaded records that the rank arrived and hides the
 * progress bar. hideLoading only hides the bar, so isRankLoaded tells a real load from a bare
 * hide.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * The new-listing rank screen: hosts ListedFragment for the extra "market" (hk by default) and
 * shows a loading state until the rank first answers.
 */
public class ListedRankActivity extends BaseActivity implements RankPageHost {
    /**
     * Set only by onRankLoaded and never cleared.
     */
    private boolean rankLoaded;

    public static void start(Context context, String market) {
        Intent intent = new Intent(context, ListedRankActivity.class).putExtra("market", market);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listed_rank;
    }

    @Override
    protected void initBaseView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.market_new_listings);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // After recreation the fragment manager restores ListedFragment itself, so a new one is
        // added only to an empty container; otherwise two would stack.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, new ListedFragment())
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    public void hideLoading() {
        findViewById(R.id.pb_loading).setVisibility(View.GONE);
    }

    @Override
    public void onRankLoaded() {
        rankLoaded = true;
        hideLoading();
    }

    public boolean isRankLoaded() {
        return rankLoaded;
    }
}
