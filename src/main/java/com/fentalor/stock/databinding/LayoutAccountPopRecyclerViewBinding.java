/*
 * Wraps the account popup's layout: a FrameLayout root holding a single RecyclerView. Both inflate
 * overloads reach bind, which casts the root and looks up the list by id in one step before
 * constructing the binding.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/** Binding of layout_account_pop_recycler_view. */
public final class LayoutAccountPopRecyclerViewBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final RecyclerView recyclerView;

    private LayoutAccountPopRecyclerViewBinding(FrameLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LayoutAccountPopRecyclerViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutAccountPopRecyclerViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached and added by hand, so bind always receives the
        // FrameLayout root rather than the parent.
        View root = inflater.inflate(R.layout.layout_account_pop_recycler_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutAccountPopRecyclerViewBinding bind(View root) {
        // The RecyclerView is found under the root at bind time and kept as-is; adapter and layout
        // manager are the caller's job.
        return new LayoutAccountPopRecyclerViewBinding((FrameLayout) root, root.findViewById(R.id.recycler_view));
    }
}
