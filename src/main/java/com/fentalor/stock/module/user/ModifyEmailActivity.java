package com.fentalor.stock.module.user;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Changes the bound email.
 */
public class ModifyEmailActivity extends PlainScreenActivity {
}
