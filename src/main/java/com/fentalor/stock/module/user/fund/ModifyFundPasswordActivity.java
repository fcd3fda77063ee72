package com.fentalor.stock.module.user.fund;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Changes the fund account password (RESULT_OK when changed).
 */
public class ModifyFundPasswordActivity extends PlainScreenActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ModifyFundPasswordActivity.class);
    }
}
