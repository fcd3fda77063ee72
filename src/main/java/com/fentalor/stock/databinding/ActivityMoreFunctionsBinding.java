package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;

/** Binding of activity_more_functions (title bar ljr; home list lwz; section lists kr, jiu, nih, nvn, zrn, jsh). */
public final class ActivityMoreFunctionsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TitleBar ljr;
    public final RecyclerView lwz;
    public final RecyclerView kr;
    public final RecyclerView jiu;
    public final RecyclerView nih;
    public final RecyclerView nvn;
    public final RecyclerView zrn;
    public final RecyclerView jsh;

    private ActivityMoreFunctionsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        ljr = rootView.findViewById(R.id.ljr);
        lwz = rootView.findViewById(R.id.lwz);
        kr = rootView.findViewById(R.id.kr);
        jiu = rootView.findViewById(R.id.jiu);
        nih = rootView.findViewById(R.id.nih);
        nvn = rootView.findViewById(R.id.nvn);
        zrn = rootView.findViewById(R.id.zrn);
        jsh = rootView.findViewById(R.id.jsh);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMoreFunctionsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMoreFunctionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_more_functions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMoreFunctionsBinding bind(View root) {
        return new ActivityMoreFunctionsBinding((LinearLayout) root);
    }
}
