/*
 * Binds the option chain call/put layout: a LinkRecyclerView, a LinkHorizontalScrollView and a
 * StateLayout, all beneath a LinearLayout root. Keeping both link views in one binding gives a
 * fragment the pair in one place. The binding only stores them and does not connect their
 * scrolling. The inflate overloads and bind follow the same path as the other bindings in this
 * package.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.fentalor.stock.views.linkscroll.LinkHorizontalScrollView;
import com.fentalor.stock.views.linkscroll.LinkRecyclerView;
import com.fentalor.stock.views.state.StateLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * View binding of fragment_option_chain_call_put.xml (written by hand, as the generator would).
 */
public final class FragmentOptionChainCallPutBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinkRecyclerView recyclerView;
    @NonNull
    public final LinkHorizontalScrollView horizontalScrollView;
    @NonNull
    public final StateLayout loadingLayout;

    /**
     * Takes the views in the order bind finds them. All three have different types, so a
     * mismatched argument fails to compile.
     */
    private FragmentOptionChainCallPutBinding(@NonNull LinearLayout rootView, LinkRecyclerView recyclerView, LinkHorizontalScrollView horizontalScrollView, StateLayout loadingLayout) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.horizontalScrollView = horizontalScrollView;
        this.loadingLayout = loadingLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOptionChainCallPutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOptionChainCallPutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent applies its layout params; attaching to it waits for the attachToParent
        // check.
        View root = inflater.inflate(R.layout.fragment_option_chain_call_put, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentOptionChainCallPutBinding bind(@NonNull View view) {
        // A root of any type other than LinearLayout throws ClassCastException here, before the
        // three lookups.
        LinearLayout root = (LinearLayout) view;
        LinkRecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        LinkHorizontalScrollView horizontalScrollView = root.findViewById(R.id.horizontal_scroll_view);
        StateLayout loadingLayout = root.findViewById(R.id.loading_layout);
        return new FragmentOptionChainCallPutBinding(root, recyclerView, horizontalScrollView, loadingLayout);
    }
}
