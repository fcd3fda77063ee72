package com.fentalor.stock.module.user;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Binds a phone number to the account.
 */
public class BindPhoneActivity extends PlainScreenActivity {
}
