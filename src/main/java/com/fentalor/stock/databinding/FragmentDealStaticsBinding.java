/*
 * Gives typed access to the views of the deal statistics layout, so a fragment can set its filter
 * labels and read the statistics-type radio group without repeated lookups. Callers get an
 * instance in one of two ways. Either inflate overload builds the tree and hands it to bind, or
 * the caller passes an existing tree to bind directly. bind finds each child once, and the
 * constructor stores the results in final fields.
 */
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
 * direction (tvDirection), session (tvPeriod) and trading-day (tvTradingDay) filters and the
 * price/exchange switch (rgStaticsType).
 */
public final class FragmentDealStaticsBinding implements ViewBinding {

    /**
     * Kept private and returned by getRoot. bind casts the passed view to LinearLayout, so a root
     * of any other type fails there with ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvDirection;
    @NonNull
    public final TextView tvPeriod;
    @NonNull
    public final TextView tvTradingDay;
    @NonNull
    public final RadioGroup rgStaticsType;

    private FragmentDealStaticsBinding(@NonNull LinearLayout rootView, TextView tvDirection, TextView tvPeriod, TextView tvTradingDay, RadioGroup rgStaticsType) {
        this.rootView = rootView;
        this.tvDirection = tvDirection;
        this.tvPeriod = tvPeriod;
        this.tvTradingDay = tvTradingDay;
        this.rgStaticsType = rgStaticsType;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDealStaticsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a parent and is left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDealStaticsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater apply the parent's layout
        // params without attaching. The root is added only when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_deal_statics, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDealStaticsBinding bind(@NonNull View rootView) {
        // Each view is found with findViewById, which searches the root and all its descendants
        // and returns the first match for the id.
        return new FragmentDealStaticsBinding((LinearLayout) rootView, rootView.findViewById(R.id.tv_direction),
                rootView.findViewById(R.id.tv_period), rootView.findViewById(R.id.tv_trading_day), rootView.findViewById(R.id.rg_statics_type));
    }
}
