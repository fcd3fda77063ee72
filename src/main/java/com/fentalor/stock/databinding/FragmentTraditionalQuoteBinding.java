/*
 * Gives the quote tab typed access to its scroll-view root, the basic, pankou, chart, index and
 * deal views, the chart container and four ViewStubs. bind casts the root to ObservableScrollView
 * and the constructor performs every lookup, so getRoot and scrollView return the same view. Each
 * stub stays stored as a ViewStub. Inflating one replaces it in the hierarchy, after which the
 * stored reference no longer points at a view in the layout.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.ObservableScrollView;
import com.fentalor.stock.module.quote.view.stockdetail.StockDealView;
import com.fentalor.stock.module.quote.view.stockdetail.StockIndexView;
import com.fentalor.stock.module.quote.view.stockdetail.StockPankouView;
import com.fentalor.stock.module.quote.view.stockdetail.StockQuoteBasicView;
import com.fentalor.stock.module.quote.view.stockdetail.StockTimeSharingView;

/**
 * View binding of fragment_traditional_quote.xml (written by hand, as the generator would): the
 * quote tab's scroll view, its parts and the stubs of the broker, tick and capital-flow parts.
 */
public final class FragmentTraditionalQuoteBinding implements ViewBinding {

    @NonNull
    private final ObservableScrollView rootView;
    /**
     * Same instance as rootView, because the scroll view is the layout root and is stored under
     * both names.
     */
    @NonNull
    public final ObservableScrollView scrollView;
    @NonNull
    public final StockQuoteBasicView basicView;
    @NonNull
    public final StockPankouView pankouView;
    @NonNull
    public final FrameLayout chartContainer;
    @NonNull
    public final StockTimeSharingView chartView;
    @NonNull
    public final StockIndexView indexView;
    @NonNull
    public final StockDealView dealView;
    /**
     * A ViewStub can be inflated only once. Afterwards it is removed from its parent, so a second
     * inflate through this field, or through any of the other stub fields, throws.
     */
    @NonNull
    public final ViewStub brokerStub;
    @NonNull
    public final ViewStub brokerBmpStub;
    @NonNull
    public final ViewStub tickStub;
    @NonNull
    public final ViewStub cashFlowStub;

    private FragmentTraditionalQuoteBinding(@NonNull ObservableScrollView root) {
        rootView = root;
        scrollView = root;
        basicView = root.findViewById(R.id.basic_view);
        pankouView = root.findViewById(R.id.pankou_view);
        // chartContainer and chartView are each looked up from the root. findViewById searches all
        // descendants, so chartView is found wherever it sits in the tree.
        chartContainer = root.findViewById(R.id.chart_container);
        chartView = root.findViewById(R.id.chart_view);
        indexView = root.findViewById(R.id.index_view);
        dealView = root.findViewById(R.id.deal_view);
        brokerStub = root.findViewById(R.id.broker_stub);
        brokerBmpStub = root.findViewById(R.id.broker_bmp_stub);
        tickStub = root.findViewById(R.id.tick_stub);
        cashFlowStub = root.findViewById(R.id.cash_flow_stub);
    }

    @Override
    @NonNull
    public ObservableScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTraditionalQuoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTraditionalQuoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent only supplies layout params, and attaching waits for the attachToParent check.
        // bind then fills every field from this root.
        View root = inflater.inflate(R.layout.fragment_traditional_quote, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTraditionalQuoteBinding bind(@NonNull View rootView) {
        // The root must be an ObservableScrollView; otherwise the cast throws before any field is
        // set.
        return new FragmentTraditionalQuoteBinding((ObservableScrollView) rootView);
    }
}
