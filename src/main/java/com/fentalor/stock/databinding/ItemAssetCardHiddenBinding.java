/*
 * Wraps an inflated item_asset_card_hidden layout, whose root must be a LinearLayout, and exposes
 * its title, top image and edit views as fields. The constructor looks each view up once. inflate
 * builds the view tree and hands it to bind, which casts the root and constructs the binding.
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

/** Binding of item_asset_card_hidden: the "positions hidden" card. */
public final class ItemAssetCardHiddenBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView itemTvTitle;
    public final ImageView itemIvTop;
    public final TextView itemTvEdit;

    private ItemAssetCardHiddenBinding(LinearLayout rootView) {
        this.rootView = rootView;
        itemTvTitle = rootView.findViewById(R.id.item_tv_title);
        itemIvTop = rootView.findViewById(R.id.item_iv_top);
        itemTvEdit = rootView.findViewById(R.id.item_tv_edit);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemAssetCardHiddenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and adding the view by hand lets the parent supply
        // layout params. It also makes inflate return the layout's own root rather than the
        // parent, so bind always receives the LinearLayout.
        View root = inflater.inflate(R.layout.item_asset_card_hidden, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemAssetCardHiddenBinding bind(View root) {
        return new ItemAssetCardHiddenBinding((LinearLayout) root);
    }
}
