/*
 * Exposes the market container layout's title bar, tab layout, message icon and view pager, and
 * stores the root a second time as themedView. The inflate overloads build the tree from
 * fragment_market_container and end in bind, which fills every field once. The binding only holds
 * these references; it does not connect the tab layout to the pager.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewpager.widget.ViewPager;
import com.fentalor.stock.module.quote.market.view.MarketTabLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * View binding of fragment_market_container.xml (written by hand, as the generator would).
 */
public final class FragmentMarketContainerBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    /**
     * Same object as rootView, since bind stores the root itself here instead of a child. Changes
     * made through themedView therefore apply to the whole layout root.
     */
    @NonNull
    public final View themedView;
    @NonNull
    public final View titleBar;
    @NonNull
    public final MarketTabLayout tabLayout;
    @NonNull
    public final View ivMessage;
    @NonNull
    public final ViewPager viewPager;

    private FragmentMarketContainerBinding(@NonNull LinearLayout rootView, View themedView, View titleBar, MarketTabLayout tabLayout, View ivMessage, ViewPager viewPager) {
        this.rootView = rootView;
        this.themedView = themedView;
        this.titleBar = titleBar;
        this.tabLayout = tabLayout;
        this.ivMessage = ivMessage;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMarketContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMarketContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is used for layout params. The root is attached only when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_market_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMarketContainerBinding bind(@NonNull View view) {
        LinearLayout root = (LinearLayout) view;
        // No id lookup here: themedView and getRoot() return the same instance.
        View themedView = root;
        View titleBar = root.findViewById(R.id.title_bar);
        MarketTabLayout tabLayout = root.findViewById(R.id.tab_layout);
        View ivMessage = root.findViewById(R.id.iv_message);
        ViewPager viewPager = root.findViewById(R.id.view_pager);
        return new FragmentMarketContainerBinding(root, themedView, titleBar, tabLayout, ivMessage, viewPager);
    }
}
