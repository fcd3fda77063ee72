/*
 * Binds the login screen's policy row, a consent CheckBox next to the policy text, under a
 * LinearLayout root. inflate builds the view tree and always finishes in bind. bind casts the
 * root, finds both children and hands them to a constructor that only stores them. Reading
 * cbPolicy's checked state is how callers learn whether the user has agreed.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * View binding of layout_login_policy.xml (written by hand, as the generator would).
 */
public final class LayoutLoginPolicyBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final CheckBox cbPolicy;
    @NonNull
    public final TextView tvPolicy;

    private LayoutLoginPolicyBinding(@NonNull LinearLayout rootView, CheckBox cbPolicy, TextView tvPolicy) {
        this.rootView = rootView;
        this.cbPolicy = cbPolicy;
        this.tvPolicy = tvPolicy;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutLoginPolicyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutLoginPolicyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by addView rather than by the inflater. This way the result is always
        // the row's own root, and a supplied parent still provides layout params.
        View root = inflater.inflate(R.layout.layout_login_policy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutLoginPolicyBinding bind(@NonNull View view) {
        // Throws ClassCastException if the given view is not this layout's LinearLayout root.
        LinearLayout root = (LinearLayout) view;
        CheckBox cbPolicy = root.findViewById(R.id.cb_policy);
        TextView tvPolicy = root.findViewById(R.id.tv_policy);
        return new LayoutLoginPolicyBinding(root, cbPolicy, tvPolicy);
    }
}
