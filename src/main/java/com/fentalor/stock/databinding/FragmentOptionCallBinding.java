/*
 * Gives the option call list screen typed access to its title and filter labels, its RecyclerView
 * and a StateLayout. inflate builds the tree from fragment_option_call, and bind resolves the four
 * children by id into final fields. The fields are set once and never reassigned.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.fentalor.stock.views.state.StateLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * View binding of fragment_option_call.xml (written by hand, as the generator would).
 */
public final class FragmentOptionCallBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvFilter;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * The field name comes from the id status_layout rather than from the StateLayout type, so
     * renaming the id in the layout means changing this lookup too.
     */
    @NonNull
    public final StateLayout statusLayout;

    private FragmentOptionCallBinding(@NonNull LinearLayout rootView, TextView tvTitle, TextView tvFilter, RecyclerView recyclerView, StateLayout statusLayout) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.tvFilter = tvFilter;
        this.recyclerView = recyclerView;
        this.statusLayout = statusLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOptionCallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOptionCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent for its layout params without attaching. addView runs only when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_option_call, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentOptionCallBinding bind(@NonNull View view) {
        // The cast requires a LinearLayout root. The lookups that follow search the root and every
        // descendant.
        LinearLayout root = (LinearLayout) view;
        TextView tvTitle = root.findViewById(R.id.tv_title);
        TextView tvFilter = root.findViewById(R.id.tv_filter);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        StateLayout statusLayout = root.findViewById(R.id.status_layout);
        return new FragmentOptionCallBinding(root, tvTitle, tvFilter, recyclerView, statusLayout);
    }
}
