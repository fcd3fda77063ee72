/*
 * Stores the view pager, sliding tab layout, edit button and notification bar of the watch-list
 * container layout, resolving them in the constructor rather than in bind. The root is kept as a
 * plain View, so, unlike most bindings here, this one accepts a root of any type without a cast.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.YxSlidingTabLayout;

/** Binding of fragment_optional_stock_container (the watch-list home). */
public final class FragmentOptionalStockContainerBinding implements ViewBinding {
    private final View rootView;
    public final ViewPager viewPager;
    public final YxSlidingTabLayout tabLayout;
    public final View editButton;
    public final NotificationBar notificationView;

    /**
     * Because the lookups run in the constructor, bind is only a constructor call, and every field
     * is set as soon as the object exists.
     */
    private FragmentOptionalStockContainerBinding(View root) {
        rootView = root;
        viewPager = root.findViewById(R.id.view_pager);
        tabLayout = root.findViewById(R.id.tab_layout);
        editButton = root.findViewById(R.id.edit_button);
        notificationView = root.findViewById(R.id.notification_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentOptionalStockContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentOptionalStockContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only. The root is added to it below, and only when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_optional_stock_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentOptionalStockContainerBinding bind(View root) {
        return new FragmentOptionalStockContainerBinding(root);
    }
}
