/*
 * Wraps only the root of the rank ROC layout, with no child fields, so a caller that needs a view
 * inside it must find that view itself.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * View binding of fragment_rank_roc.xml (written by hand, as the generator would).
 */
public final class FragmentRankRocBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    private FragmentRankRocBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRankRocBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRankRocBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent contributes layout params. Attachment depends solely on attachToParent.
        View root = inflater.inflate(R.layout.fragment_rank_roc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRankRocBinding bind(@NonNull View view) {
        // The cast is the only check bind makes: a root that is not a LinearLayout throws
        // ClassCastException here.
        LinearLayout root = (LinearLayout) view;
        return new FragmentRankRocBinding(root);
    }
}
