package com.fentalor.stock.module.user;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The asset protection settings.
 */
public class AssetProtectActivity extends PlainScreenActivity {
}
