package com.fentalor.stock.module.trade.exchange;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/** Currency exchange of the market's account (plain: its name and the market). */
public class CurrencyExchangeActivity extends PlainScreenActivity {

    public static void start(Activity activity, String market) {
        activity.startActivity(new Intent(activity, CurrencyExchangeActivity.class).putExtra("key_market", market));
    }
}
