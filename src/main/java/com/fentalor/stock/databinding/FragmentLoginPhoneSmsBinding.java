/*
 * Binds the phone SMS login layout: a phone input, a login button, a domain switch label and a
 * nested binding for the policy section. bind looks up the direct views by id and delegates the
 * policy section to LayoutLoginPolicyBinding.bind. The policy views are reached through
 * layoutPolicy, not through fields of this class.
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
import com.fentalor.stock.views.PhoneInputView;

/**
 * View binding of fragment_login_phone_sms.xml (written by hand, as the generator would).
 */
public final class FragmentLoginPhoneSmsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final PhoneInputView etPhoneNumber;
    @NonNull
    public final Button btnLogin;
    @NonNull
    public final TextView tvDomainSwitch;
    /**
     * Nested binding built from the view with id layout_policy. Its own bind resolves the children
     * inside that view.
     */
    @NonNull
    public final LayoutLoginPolicyBinding layoutPolicy;

    private FragmentLoginPhoneSmsBinding(@NonNull LinearLayout rootView, PhoneInputView etPhoneNumber, Button btnLogin, TextView tvDomainSwitch, LayoutLoginPolicyBinding layoutPolicy) {
        this.rootView = rootView;
        this.etPhoneNumber = etPhoneNumber;
        this.btnLogin = btnLogin;
        this.tvDomainSwitch = tvDomainSwitch;
        this.layoutPolicy = layoutPolicy;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoginPhoneSmsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLoginPhoneSmsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; addView attaches the root when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.fragment_login_phone_sms, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLoginPhoneSmsBinding bind(@NonNull View view) {
        LinearLayout root = (LinearLayout) view;
        PhoneInputView etPhoneNumber = root.findViewById(R.id.et_phone_number);
        Button btnLogin = root.findViewById(R.id.btn_login);
        TextView tvDomainSwitch = root.findViewById(R.id.tv_domain_switch);
        // The policy section's root is located first and then bound separately, so the nested
        // binding's lookups stay within that subtree.
        LayoutLoginPolicyBinding layoutPolicy = LayoutLoginPolicyBinding.bind(root.findViewById(R.id.layout_policy));
        return new FragmentLoginPhoneSmsBinding(root, etPhoneNumber, btnLogin, tvDomainSwitch, layoutPolicy);
    }
}
