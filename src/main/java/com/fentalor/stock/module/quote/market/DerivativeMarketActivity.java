/*
 * Hosts the warrant and CBBC fragments in one container and switches them with a RadioGroup. Each
 * check calls show, which adds the chosen fragment under its tag the first time and shows it
 * later, hiding the other, so each tab keeps its state. The first tab comes from the extra
 * EXTRA_TYPE: "cbbc" opens CBBCs, and any other value or none opens warrants.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * The warrant/CBBC market overview: two tabs, warrants (MarketWarrantFragment) and CBBCs
 * (MarketCbbcFragment); the tab not shown is hidden, so only the shown one polls.
 */
public class DerivativeMarketActivity extends BaseActivity {

    private static final String EXTRA_TYPE = "DerivativeType";

    /** Opens the overview on the "warrant" or "cbbc" tab. */
    public static void start(Context context, String derivativeType) {
        Intent intent = new Intent(context, DerivativeMarketActivity.class).putExtra(EXTRA_TYPE, derivativeType);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_derivative_market;
    }

    @Override
    protected void initBaseView() {
        RadioGroup tabs = findViewById(R.id.rg_derivative_type);
        // The listener is set before check below, so the first check also goes through show and
        // creates the first fragment.
        tabs.setOnCheckedChangeListener((group, checkedId) -> show(checkedId == R.id.rb_cbbc ? "cbbc" : "warrant"));
        boolean cbbc = "cbbc".equals(getIntent().getStringExtra(EXTRA_TYPE));
        tabs.check(cbbc ? R.id.rb_cbbc : R.id.rb_warrant);
    }

    private void show(String type) {
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        // The tags are the same strings the listener passes as types, so a lookup by tag finds the
        // fragment for a type. After recreation, restored fragments are found here rather than
        // added twice.
        for (String tag : new String[]{"warrant", "cbbc"}) {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (tag.equals(type)) {
                if (fragment == null) {
                    transaction.add(R.id.derivative_container, "cbbc".equals(tag) ? new MarketCbbcFragment() : new MarketWarrantFragment(), tag);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // Committing now lets the next switch find the new fragment by tag, so a quick second tap
        // does not add a duplicate. Allowing state loss keeps a switch after state is saved from
        // throwing.
        transaction.commitNowAllowingStateLoss();
    }
}
