/*
 * Gives typed access to the views of activity_fund_allot. inflate builds the tree and hands it to
 * bind, and the constructor looks up each view by id once. Screens then use the public fields
 * directly instead of calling findViewById again.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/** Binding of activity_fund_allot (the fund transfer screen). */
public final class ActivityFundAllotBinding implements ViewBinding {
    /**
     * Typed as plain View, so the layout's root can be any kind of view.
     */
    private final View rootView;
    /** The currency picker. */
    public final TextView tvCurrency;
    /** The out account. */
    public final TextView tvOutAccount;
    /** The in account. */
    public final TextView tvInAccount;
    /** Swap. */
    public final View tvSwap;
    /** Submit. */
    public final TextView tvSubmit;
    /** The transfer-record link. */
    public final View tvTransferRecords;
    /** The amount. */
    public final EditText etAmount;
    /** The mirrored amount. */
    public final TextView tvTransferAmount;
    /** The withdrawable amount. */
    public final TextView tvWithdrawable;
    public final TextView tvAmountCurrency;
    public final TextView tvWithdrawableCurrency;
    /** The currency name. */
    public final TextView tvTransferCurrency;

    /**
     * findViewById returns null when no view has the id. Since the fields are final, a null here
     * stays null for the whole life of the binding.
     */
    private ActivityFundAllotBinding(View root) {
        rootView = root;
        tvCurrency = root.findViewById(R.id.tv_currency);
        tvOutAccount = root.findViewById(R.id.tv_out_account);
        tvInAccount = root.findViewById(R.id.tv_in_account);
        tvSwap = root.findViewById(R.id.tv_swap);
        tvSubmit = root.findViewById(R.id.tv_submit);
        tvTransferRecords = root.findViewById(R.id.tv_transfer_records);
        etAmount = root.findViewById(R.id.et_amount);
        tvTransferAmount = root.findViewById(R.id.tv_transfer_amount);
        tvWithdrawable = root.findViewById(R.id.tv_withdrawable);
        tvAmountCurrency = root.findViewById(R.id.tv_amount_currency);
        tvWithdrawableCurrency = root.findViewById(R.id.tv_withdrawable_currency);
        tvTransferCurrency = root.findViewById(R.id.tv_transfer_currency);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityFundAllotBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater only so the root gets layout params that fit it.
     * Attaching is then done by hand with addView, so parent must be non-null whenever
     * attachToParent is true, or addView throws NullPointerException.
     */
    public static ActivityFundAllotBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_fund_allot, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Does no type or null checks of its own. It works on any inflated activity_fund_allot tree,
     * including one that was already attached elsewhere.
     */
    public static ActivityFundAllotBinding bind(View root) {
        return new ActivityFundAllotBinding(root);
    }
}
