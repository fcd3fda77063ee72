package com.fentalor.stock.module.user;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Binds an email to the account.
 */
public class BindEmailActivity extends PlainScreenActivity {
}
