package com.fentalor.stock.module.user;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Sets a new trade password after the phone code ("key_phone_captcha") was checked.
 */
public class ResetTradePwdActivity extends PlainScreenActivity {
}
