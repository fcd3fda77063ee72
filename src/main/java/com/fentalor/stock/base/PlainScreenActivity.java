package com.fentalor.stock.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * Base of the screens that the app only starts: a title bar with the screen's name over what it
 * was given (the route and the extras).
 */
public class PlainScreenActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain_screen;
    }

    @Override
    protected void initBaseView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getClass().getSimpleName());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        StringBuilder given = new StringBuilder();
        Intent intent = getIntent();
        if (intent.getData() != null) {
            given.append(intent.getData()).append('\n');
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                given.append(key).append(" = ").append(extras.get(key)).append('\n');
            }
        }
        ((TextView) findViewById(R.id.tv_content)).setText(given);
    }
}
