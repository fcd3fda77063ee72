package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/** The warrants' net capital flow screen, which the app only starts. */
public class WarrantNetFlowActivity extends PlainScreenActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, WarrantNetFlowActivity.class));
    }
}
