package com.fentalor.stock.module.user;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The trade page lock interval.
 */
public class TradeLockSettingActivity extends PlainScreenActivity {
}
