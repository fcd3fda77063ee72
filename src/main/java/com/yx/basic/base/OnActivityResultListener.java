package com.yx.basic.base;

import android.content.Intent;

/**
 * Receives the result of a screen started with BaseActivity.startActivityForResult(Intent, listener).
 */
public interface OnActivityResultListener {
    void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data);
}
