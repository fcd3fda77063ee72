package com.fentalor.stock.module.user;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Changes the trade password (RESULT_OK when changed).
 */
public class ModifyTradePwdActivity extends PlainScreenActivity {
}
