package com.fentalor.stock.module.debug;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Edits a test web page entry (id, name, url, title bar and close button).
 */
public class WebTestEditActivity extends PlainScreenActivity {
}
