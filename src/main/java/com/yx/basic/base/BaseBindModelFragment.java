package com.yx.basic.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.viewbinding.ViewBinding;

/**
 * A BaseBindFragment with a view model: initViewModel is asked for it before the views are
 * built (initBaseView), so the views can read it.
 */
public abstract class BaseBindModelFragment<VB extends ViewBinding, VM extends ViewModel> extends BaseBindFragment<VB> {

    protected VM mViewModel;

    protected abstract VM initViewModel();

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container) {
        if (mViewModel == null) {
            mViewModel = initViewModel();
        }
        return super.initContentView(inflater, container);
    }
}
