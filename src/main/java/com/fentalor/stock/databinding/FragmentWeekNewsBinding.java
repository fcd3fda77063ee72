/*
 * Binds the weekly news layout beneath a LinearLayout root: a StateLayout, a news RecyclerView, a
 * market RadioGroup, a SmartRefreshLayout and two labels. bind resolves each view by id. These ids
 * are camelCase and match the field names, unlike the snake_case ids of the other bindings here.
 * The inflate overloads build the tree and end in bind.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * View binding of fragment_week_news.xml (written by hand, as the generator would).
 */
public final class FragmentWeekNewsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final StateLayout stateLayout;
    @NonNull
    public final RecyclerView newsRecyclerView;
    @NonNull
    public final RadioGroup marketGroup;
    /**
     * Only the reference is stored; the binding sets no refresh listeners or other state on this
     * layout.
     */
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final TextView hsMarketText;
    @NonNull
    public final TextView stickTimeText;

    private FragmentWeekNewsBinding(@NonNull LinearLayout rootView, StateLayout stateLayout, RecyclerView newsRecyclerView, RadioGroup marketGroup, SmartRefreshLayout refreshLayout, TextView hsMarketText, TextView stickTimeText) {
        this.rootView = rootView;
        this.stateLayout = stateLayout;
        this.newsRecyclerView = newsRecyclerView;
        this.marketGroup = marketGroup;
        this.refreshLayout = refreshLayout;
        this.hsMarketText = hsMarketText;
        this.stickTimeText = stickTimeText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWeekNewsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWeekNewsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent's layout params apply even though the inflater does not attach. The root is
        // added only when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_week_news, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWeekNewsBinding bind(@NonNull View view) {
        // The lookups search the whole tree, so each view is found whatever container it sits in
        // below the root.
        LinearLayout root = (LinearLayout) view;
        StateLayout stateLayout = root.findViewById(R.id.stateLayout);
        RecyclerView newsRecyclerView = root.findViewById(R.id.newsRecyclerView);
        RadioGroup marketGroup = root.findViewById(R.id.marketGroup);
        SmartRefreshLayout refreshLayout = root.findViewById(R.id.refreshLayout);
        TextView hsMarketText = root.findViewById(R.id.hsMarketText);
        TextView stickTimeText = root.findViewById(R.id.stickTimeText);
        // The arguments must follow the constructor's parameter order. The two TextView arguments
        // share a type, so swapping them would compile and quietly mix up the labels.
        return new FragmentWeekNewsBinding(root, stateLayout, newsRecyclerView, marketGroup, refreshLayout, hsMarketText, stickTimeText);
    }
}
