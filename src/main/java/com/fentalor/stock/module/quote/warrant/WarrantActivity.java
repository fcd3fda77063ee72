/*
 * Hosts a WarrantFragment in R.id.warrant_container, set up from the code and market extras that
 * start puts in. initBaseView creates the fragment only when none with tag "warrants" exists, so a
 * recreated activity keeps the restored one. A result from request 100 passes the picked symbol
 * and market to the fragment's setStock.
 */
package com.fentalor.stock.module.quote.warrant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * The warrant and CBBC list on its own screen (WarrantFragment standalone): the underlying given
 * (none lists all), changed by the underlying search (request 100, extras "key_symbol" and "key_market").
 */
public class WarrantActivity extends BaseActivity {

    public static final String KEY_CODE = "code";
    public static final String KEY_MARKET = "market";

    private WarrantFragment fragment;

    public static void start(Context context, String code, String market) {
        Intent intent = new Intent(context, WarrantActivity.class)
                .putExtra(KEY_CODE, code)
                .putExtra(KEY_MARKET, market);
        // A context that is not an activity has no task to start into, so NEW_TASK is needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warrant;
    }

    @Override
    protected void initBaseView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // After recreation the fragment manager restores the fragment under its tag; finding it
        // here avoids adding a second one.
        fragment = (WarrantFragment) getSupportFragmentManager().findFragmentByTag("warrants");
        if (fragment == null) {
            fragment = new WarrantFragment();
            Bundle args = new Bundle();
            // A missing code means the list is not tied to an underlying.
            args.putBoolean("is_from_all", getIntent().getStringExtra(KEY_CODE) == null);
            fragment.setArguments(args);
            String market = getIntent().getStringExtra(KEY_MARKET);
            // A missing market defaults to "hk".
            fragment.setStock(getIntent().getStringExtra(KEY_CODE), market == null ? "hk" : market);
            // commitNow adds the fragment before initBaseView returns.
            getSupportFragmentManager().beginTransaction().add(R.id.warrant_container, fragment, "warrants").commitNow();
        }
    }

    public WarrantFragment getFragment() {
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These are the extra names that WarrantStockSearchActivity sets on its result.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            fragment.setStock(data.getStringExtra("key_symbol"), data.getStringExtra("key_market"));
        }
    }
}
