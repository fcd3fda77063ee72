package com.yx.basic.base;

import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

/**
 * A BaseActivity whose content is the view binding VB, created before initBaseView.
 */
public class BaseBindActivity<VB extends ViewBinding> extends BaseActivity {

    protected VB mViewBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewBinding = ViewBindings.inflate(getClass(), getLayoutInflater(), null);
        setContentView(mViewBinding.getRoot());
        initBaseView();
        initBaseData();
    }
}
