package com.fentalor.stock.module.user;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Changes the login password (RESULT_OK when changed).
 */
public class ModifyLoginPasswordActivity extends PlainScreenActivity {
}
