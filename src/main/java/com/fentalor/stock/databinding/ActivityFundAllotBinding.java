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
    private final View rootView;
    /** The currency picker. */
    public final TextView ljr;
    /** The out account. */
    public final TextView jsh;
    /** The in account. */
    public final TextView nih;
    /** Swap. */
    public final View jiu;
    /** Submit. */
    public final TextView nvn;
    /** The transfer-record link. */
    public final View kc;
    /** The amount. */
    public final EditText zrn;
    /** The mirrored amount. */
    public final TextView tsj;
    /** The withdrawable amount. */
    public final TextView xfi;
    public final TextView kr;
    public final TextView nrb;
    /** The currency name. */
    public final TextView smf;

    private ActivityFundAllotBinding(View root) {
        rootView = root;
        ljr = root.findViewById(R.id.ljr);
        jsh = root.findViewById(R.id.jsh);
        nih = root.findViewById(R.id.nih);
        jiu = root.findViewById(R.id.jiu);
        nvn = root.findViewById(R.id.nvn);
        kc = root.findViewById(R.id.kc);
        zrn = root.findViewById(R.id.zrn);
        tsj = root.findViewById(R.id.tsj);
        xfi = root.findViewById(R.id.xfi);
        kr = root.findViewById(R.id.kr);
        nrb = root.findViewById(R.id.nrb);
        smf = root.findViewById(R.id.smf);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityFundAllotBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityFundAllotBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_fund_allot, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityFundAllotBinding bind(View root) {
        return new ActivityFundAllotBinding(root);
    }
}
