package com.fentalor.stock.module.quote.stockquote;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * All of the user's alerts (plain screen).
 */
public class MyWarningActivity extends PlainScreenActivity {
}
