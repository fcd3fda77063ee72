/*
 * Gives typed access to activity_fund_pwd_login. inflate builds the tree, bind casts the root and
 * finds the title bar, and the constructor stores both.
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
import com.fentalor.stock.views.TitleBar;

/**
 * View binding of activity_fund_pwd_login.xml (written by hand, as the generator would).
 */
public final class ActivityFundPwdLoginBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TitleBar titleBar;

    private ActivityFundPwdLoginBinding(@NonNull LinearLayout rootView, TitleBar titleBar) {
        this.rootView = rootView;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFundPwdLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFundPwdLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against the parent for its layout params but attaches only through addView
        // below. This means attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_fund_pwd_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFundPwdLoginBinding bind(@NonNull View view) {
        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        // findViewById gives null when title_bar is missing, despite the @NonNull mark on the
        // field.
        LinearLayout root = (LinearLayout) view;
        TitleBar titleBar = root.findViewById(R.id.title_bar);
        return new ActivityFundPwdLoginBinding(root, titleBar);
    }
}
