package com.fentalor.stock.module.debug;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Shows the app's feature switches for testing.
 */
public class FeatureSettingTestActivity extends PlainScreenActivity {
}
