/*
 * Gives typed access to activity_more_functions. inflate builds the tree, bind casts the root, and
 * the constructor looks up the title bar and the seven lists once. Adapters and layout managers
 * are not set here, so the code using the binding must attach them before the lists show anything.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;

/** Binding of activity_more_functions (title bar titleBar; home list rvHomeFunctions; section lists rvTrade, rvFund, rvStock, rvAccount, rvEquity, rvMoreFunctions). */
public final class ActivityMoreFunctionsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TitleBar titleBar;
    public final RecyclerView rvHomeFunctions;
    public final RecyclerView rvTrade;
    public final RecyclerView rvFund;
    public final RecyclerView rvStock;
    public final RecyclerView rvAccount;
    public final RecyclerView rvEquity;
    public final RecyclerView rvMoreFunctions;

    /**
     * Each lookup searches the whole tree below the root. Any list whose id is absent becomes a
     * null field that cannot be reassigned.
     */
    private ActivityMoreFunctionsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        titleBar = rootView.findViewById(R.id.title_bar);
        rvHomeFunctions = rootView.findViewById(R.id.rv_home_functions);
        rvTrade = rootView.findViewById(R.id.rv_trade);
        rvFund = rootView.findViewById(R.id.rv_fund);
        rvStock = rootView.findViewById(R.id.rv_stock);
        rvAccount = rootView.findViewById(R.id.rv_account);
        rvEquity = rootView.findViewById(R.id.rv_equity);
        rvMoreFunctions = rootView.findViewById(R.id.rv_more_functions);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMoreFunctionsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * addView is called only when attachToParent is true, and then parent must not be null. When
     * the flag is false, parent only supplies the layout params.
     */
    public static ActivityMoreFunctionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_more_functions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMoreFunctionsBinding bind(View root) {
        // Throws ClassCastException unless the root view is a LinearLayout, since getRoot promises
        // that type.
        return new ActivityMoreFunctionsBinding((LinearLayout) root);
    }
}
