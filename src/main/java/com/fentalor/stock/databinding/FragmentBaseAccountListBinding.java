/*
 * Gives typed access to fragment_base_account_list, whose root is itself the RecyclerView. No
 * child lookups are needed, so bind only casts the root.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/** Binding of fragment_base_account_list: the card list itself. */
public final class FragmentBaseAccountListBinding implements ViewBinding {
    private final RecyclerView rootView;
    public final RecyclerView recyclerView;

    private FragmentBaseAccountListBinding(RecyclerView rootView) {
        this.rootView = rootView;
        // Both fields refer to the same RecyclerView object, so setting an adapter through either
        // one affects the single list.
        this.recyclerView = rootView;
    }

    @Override
    public RecyclerView getRoot() {
        return rootView;
    }

    public static FragmentBaseAccountListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentBaseAccountListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_base_account_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentBaseAccountListBinding bind(View root) {
        // The cast throws ClassCastException if the layout's root is ever wrapped in another
        // container, so the root must stay a RecyclerView.
        return new FragmentBaseAccountListBinding((RecyclerView) root);
    }
}
