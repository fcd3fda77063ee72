/*
 * Reads an entry's name, URL and two visibility flags from the launching Intent's key_ extras into
 * the form. On save, it checks that a URL is present, then returns all fields in a new Intent with
 * RESULT_OK and finishes. The key_id extra is passed through unchanged, or made from the clock
 * when the entry is new.
 */
package com.fentalor.stock.module.debug;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * Edits a test web page entry (id, name, url, title bar and close button shown) and hands it back
 * to WebTestActivity with RESULT_OK; a new entry gets a new id.
 */
public class WebTestEditActivity extends BaseActivity {

    private EditText nameEt;
    private EditText urlEt;
    private CheckBox titleBarCb;
    private CheckBox closeBtnCb;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_test_edit;
    }

    @Override
    protected void initBaseView() {
        Intent intent = getIntent();
        nameEt = findViewById(R.id.name_et);
        urlEt = findViewById(R.id.url_et);
        titleBarCb = findViewById(R.id.titlebar_cb);
        closeBtnCb = findViewById(R.id.close_btn_cb);
        nameEt.setText(intent.getStringExtra("key_name"));
        urlEt.setText(intent.getStringExtra("key_url"));
        // Both flags default to true when the launching Intent has no value, so a new entry starts
        // with title bar and close button shown.
        titleBarCb.setChecked(intent.getBooleanExtra("key_titlebar_visible", true));
        closeBtnCb.setChecked(intent.getBooleanExtra("key_close_btn_visible", true));
        findViewById(R.id.save_btn).setOnClickListener(v -> save());
    }

    private void save() {
        // Only the URL is required; an empty name is saved as an empty string.
        if (TextUtils.isEmpty(urlEt.getText())) {
            urlEt.setError(getString(R.string.h5_test_url_required));
            return;
        }
        // A missing key_id marks a new entry. It gets the current millisecond clock as its id,
        // which is unique unless two entries are saved in the same millisecond.
        String id = getIntent().getStringExtra("key_id");
        // The result uses the same extra keys as the input, so the caller can read an edited entry
        // the same way it wrote it.
        setResult(RESULT_OK, new Intent()
                .putExtra("key_id", id != null ? id : String.valueOf(System.currentTimeMillis()))
                .putExtra("key_name", nameEt.getText().toString())
                .putExtra("key_url", urlEt.getText().toString())
                .putExtra("key_titlebar_visible", titleBarCb.isChecked())
                .putExtra("key_close_btn_visible", closeBtnCb.isChecked()));
        // Finishing right after setResult delivers the result; a back press without saving returns
        // none.
        finish();
    }
}
