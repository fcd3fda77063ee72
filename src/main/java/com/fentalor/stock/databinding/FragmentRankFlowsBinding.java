/*
 * Binds the rank flows layout: its update-date and trade-date labels and an empty-state view
 * beneath a LinearLayout root. Both inflate overloads end in bind, which performs the cast and the
 * three lookups and passes the results to the private constructor.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * View binding of fragment_rank_flows.xml (written by hand, as the generator would).
 */
public final class FragmentRankFlowsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvUpdateDate;
    @NonNull
    public final TextView tvTradeDate;
    /**
     * Kept as a plain View, so only View operations such as changing visibility are available
     * without a cast.
     */
    @NonNull
    public final View emptyView;

    private FragmentRankFlowsBinding(@NonNull LinearLayout rootView, TextView tvUpdateDate, TextView tvTradeDate, View emptyView) {
        this.rootView = rootView;
        this.tvUpdateDate = tvUpdateDate;
        this.tvTradeDate = tvTradeDate;
        this.emptyView = emptyView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRankFlowsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRankFlowsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still uses parent's layout params. The attach step
        // follows only if requested.
        View root = inflater.inflate(R.layout.fragment_rank_flows, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRankFlowsBinding bind(@NonNull View view) {
        // The cast fails for any root that is not a LinearLayout. Each lookup then searches the
        // whole tree below the root.
        LinearLayout root = (LinearLayout) view;
        TextView tvUpdateDate = root.findViewById(R.id.tv_update_date);
        TextView tvTradeDate = root.findViewById(R.id.tv_trade_date);
        View emptyView = root.findViewById(R.id.empty_view);
        return new FragmentRankFlowsBinding(root, tvUpdateDate, tvTradeDate, emptyView);
    }
}
