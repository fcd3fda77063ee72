/*
 * Gives typed access to activity_verify_login_pwd. inflate builds the tree, bind casts the root
 * and finds the password input and the confirm button, and the constructor stores all three.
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
 * View binding of activity_verify_login_pwd.xml (written by hand, as the generator would).
 */
public final class ActivityVerifyLoginPwdBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    /**
     * Typed as the app's own AuthInputView, so callers reach its input API directly.
     */
    @NonNull
    public final AuthInputView etPassword;
    @NonNull
    public final Button btnConfirm;

    private ActivityVerifyLoginPwdBinding(@NonNull LinearLayout rootView, AuthInputView etPassword, Button btnConfirm) {
        this.rootView = rootView;
        this.etPassword = etPassword;
        this.btnConfirm = btnConfirm;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVerifyLoginPwdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVerifyLoginPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used here only for layout params. Attaching happens through addView below,
        // so a null parent with attachToParent true throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_verify_login_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVerifyLoginPwdBinding bind(@NonNull View view) {
        // A root that is not a LinearLayout throws ClassCastException. A missing et_password or
        // btn_confirm id leaves that field null, even though it is marked @NonNull.
        LinearLayout root = (LinearLayout) view;
        AuthInputView etPassword = root.findViewById(R.id.et_password);
        Button btnConfirm = root.findViewById(R.id.btn_confirm);
        return new ActivityVerifyLoginPwdBinding(root, etPassword, btnConfirm);
    }
}
