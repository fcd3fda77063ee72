package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * View binding of fragment_deal_statics.xml (written by hand, as the generator would): the
 * direction (kr), session (ljr) and trading-day (nih) filters and the price/exchange switch (zrn).
 */
public final class FragmentDealStaticsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView kr;
    @NonNull
    public final TextView ljr;
    @NonNull
    public final TextView nih;
    @NonNull
    public final RadioGroup zrn;

    private FragmentDealStaticsBinding(@NonNull LinearLayout rootView, TextView kr, TextView ljr, TextView nih, RadioGroup zrn) {
        this.rootView = rootView;
        this.kr = kr;
        this.ljr = ljr;
        this.nih = nih;
        this.zrn = zrn;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDealStaticsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDealStaticsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_deal_statics, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDealStaticsBinding bind(@NonNull View rootView) {
        return new FragmentDealStaticsBinding((LinearLayout) rootView, rootView.findViewById(R.id.kr),
                rootView.findViewById(R.id.ljr), rootView.findViewById(R.id.nih), rootView.findViewById(R.id.zrn));
    }
}
