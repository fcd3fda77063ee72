/*
 * Gives typed access to dialog_order_type_desc. bind casts the root to LinearLayout, and the
 * constructor finds the title, the tab strip and the pager once. Wiring the tabs to the pager is
 * left to whoever uses the binding.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.fentalor.stock.R;
import com.google.android.material.tabs.TabLayout;

/** Binding of dialog_order_type_desc. */
public final class DialogOrderTypeDescBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    private DialogOrderTypeDescBinding(LinearLayout root) {
        rootView = root;
        // The ids in this layout are camelCase and match the field names, unlike the snake_case
        // ids in the other bindings.
        tvTitle = root.findViewById(R.id.tvTitle);
        tabLayout = root.findViewById(R.id.tabLayout);
        viewPager = root.findViewById(R.id.viewPager);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogOrderTypeDescBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogOrderTypeDescBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_order_type_desc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogOrderTypeDescBinding bind(View root) {
        // Throws ClassCastException unless the dialog layout's root is a LinearLayout.
        return new DialogOrderTypeDescBinding((LinearLayout) root);
    }
}
