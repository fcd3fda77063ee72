/*
 * Holds the views of one page of the order-type description sheet: a picture, a title, a
 * description, trading hours and a risk note. They are found once under a LinearLayout root. Both
 * inflate overloads end in bind, which casts the root and runs the constructor that does all the
 * lookups.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/** Binding of item_order_type_desc_bottom_dialog (one page of the order-type sheet). */
public final class ItemOrderTypeDescBottomDialogBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView itemIvPic;
    public final TextView itemTvTitle;
    public final TextView itemTvDesc;
    public final TextView itemTvTradingTime;
    public final TextView itemTvRiskDesc;

    /**
     * Every field is filled here by findViewById under the given root, so a binding reflects the
     * views present at construction time; later changes to the tree are not seen.
     */
    private ItemOrderTypeDescBottomDialogBinding(LinearLayout root) {
        rootView = root;
        itemIvPic = root.findViewById(R.id.itemIvPic);
        itemTvTitle = root.findViewById(R.id.itemTvTitle);
        itemTvDesc = root.findViewById(R.id.itemTvDesc);
        itemTvTradingTime = root.findViewById(R.id.itemTvTradingTime);
        itemTvRiskDesc = root.findViewById(R.id.itemTvRiskDesc);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemOrderTypeDescBottomDialogBinding inflate(LayoutInflater inflater) {
        // With no parent there are no parent layout params and nothing to attach to, so the root
        // keeps only what the layout itself declares.
        return inflate(inflater, null, false);
    }

    public static ItemOrderTypeDescBottomDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and added by hand, so the returned view is always the
        // inflated LinearLayout even when attachToParent is true.
        View root = inflater.inflate(R.layout.item_order_type_desc_bottom_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemOrderTypeDescBottomDialogBinding bind(View root) {
        return new ItemOrderTypeDescBottomDialogBinding((LinearLayout) root);
    }
}
