/*
 * Holds the two views of the token verification layout, an input view and a login button, found
 * once from the inflated tree. The inflate overloads build the tree from
 * fragment_double_verify_token and pass it to bind, which casts the root and looks up both
 * children by id.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;
import com.fentalor.stock.views.AuthInputView;

/**
 * View binding of fragment_double_verify_token.xml (written by hand, as the generator would).
 */
public final class FragmentDoubleVerifyTokenBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final AuthInputView inputView;
    @NonNull
    public final Button btnLogin;

    private FragmentDoubleVerifyTokenBinding(@NonNull LinearLayout rootView, AuthInputView inputView, Button btnLogin) {
        this.rootView = rootView;
        this.inputView = inputView;
        this.btnLogin = btnLogin;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDoubleVerifyTokenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDoubleVerifyTokenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the root itself. Passing parent still applies its layout
        // params, and the root is added afterwards only when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_double_verify_token, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDoubleVerifyTokenBinding bind(@NonNull View view) {
        // The layout's root must be a LinearLayout; any other root type throws here, before any
        // lookup runs.
        LinearLayout root = (LinearLayout) view;
        AuthInputView inputView = root.findViewById(R.id.input_view);
        Button btnLogin = root.findViewById(R.id.btn_login);
        return new FragmentDoubleVerifyTokenBinding(root, inputView, btnLogin);
    }
}
