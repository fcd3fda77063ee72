package com.yx.basic.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

/**
 * A BaseFragment whose content is the view binding VB (over the layout the subclass names, if any).
 */
public class BaseBindFragment<VB extends ViewBinding> extends BaseFragment {

    protected VB mViewBinding;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container) {
        if (getLayoutId() != 0) {
            View view = inflater.inflate(getLayoutId(), container, false);
            mViewBinding = ViewBindings.bind(getClass(), view);
            initBaseView(view);
            return view;
        }
        mViewBinding = ViewBindings.inflate(getClass(), inflater, container);
        View root = mViewBinding.getRoot();
        initBaseView(root);
        return root;
    }
}
