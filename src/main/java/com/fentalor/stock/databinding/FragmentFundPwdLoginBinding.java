/*
 * Collects the views of the fund password login layout into one object: the header, the fund code
 * text, the login button, the account and password inputs, and several tip and link views. inflate
 * builds the tree, and bind resolves each child by id once, so a fragment reads fields instead of
 * calling findViewById repeatedly. Four fields are typed only as View. Through them a caller gets
 * only View methods unless it casts.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;
import com.fentalor.stock.views.AuthInputView;

/**
 * View binding of fragment_fund_pwd_login.xml (written by hand, as the generator would).
 */
public final class FragmentFundPwdLoginBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    /**
     * Plain View type, like the tip and link fields below it; visibility and click handling are
     * available without a cast.
     */
    @NonNull
    public final View mainHeaderView;
    @NonNull
    public final TextView fundCodeText;
    @NonNull
    public final Button loginButton;
    @NonNull
    public final AuthInputView accountInput;
    @NonNull
    public final AuthInputView passwordInput;
    @NonNull
    public final View serviceTipView;
    @NonNull
    public final View forgotPasswordView;
    @NonNull
    public final View serviceTipLink;

    private FragmentFundPwdLoginBinding(@NonNull LinearLayout rootView, View mainHeaderView, TextView fundCodeText, Button loginButton, AuthInputView accountInput, AuthInputView passwordInput, View serviceTipView, View forgotPasswordView, View serviceTipLink) {
        this.rootView = rootView;
        this.mainHeaderView = mainHeaderView;
        this.fundCodeText = fundCodeText;
        this.loginButton = loginButton;
        this.accountInput = accountInput;
        this.passwordInput = passwordInput;
        this.serviceTipView = serviceTipView;
        this.forgotPasswordView = forgotPasswordView;
        this.serviceTipLink = serviceTipLink;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFundPwdLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFundPwdLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets the root take the parent's layout
        // params. Attaching happens only when requested, just below.
        View root = inflater.inflate(R.layout.fragment_fund_pwd_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFundPwdLoginBinding bind(@NonNull View view) {
        // The order of the lookups does not matter, since each one searches the whole tree from
        // the root. The constructor arguments, however, must follow its parameter order. Four of
        // them share the View type, so a swap would still compile.
        LinearLayout root = (LinearLayout) view;
        View mainHeaderView = root.findViewById(R.id.main_header_view);
        TextView fundCodeText = root.findViewById(R.id.fund_code_text);
        Button loginButton = root.findViewById(R.id.login_button);
        AuthInputView accountInput = root.findViewById(R.id.account_input);
        AuthInputView passwordInput = root.findViewById(R.id.password_input);
        View serviceTipView = root.findViewById(R.id.service_tip_view);
        View forgotPasswordView = root.findViewById(R.id.forgot_password_view);
        View serviceTipLink = root.findViewById(R.id.service_tip_link);
        return new FragmentFundPwdLoginBinding(root, mainHeaderView, fundCodeText, loginButton, accountInput, passwordInput, serviceTipView, forgotPasswordView, serviceTipLink);
    }
}
