/*
 * The constructor inflates the menu layout into a focusable, wrap-content popup. It wires each
 * entry in ITEM_IDS to close the popup and report its index as the type. setOnDismiss adapts the
 * platform dismiss listener into a callback that receives this popup as its source.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fentalor.stock.R;

/**
 * The long-press menu of a watch-list row: 0 pin to top, 1 delete, 2 share, 3 edit. A pick is
 * reported and the menu closes.
 */
public class StockIdMapper extends PopupWindow {

    public interface OnItemSelected {
        void onSelected(int type);
    }

    public interface OnDismiss {
        void onDismiss(Object source);
    }

    /**
     * Array order defines the reported type, so reordering these ids changes what callers receive.
     */
    private static final int[] ITEM_IDS = {R.id.menu_top, R.id.menu_delete, R.id.menu_share, R.id.menu_edit};

    /**
     * @param hideShare true leaves the share entry out
     */
    public StockIdMapper(Activity activity, OnItemSelected callback, boolean hideShare) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_opt_stock_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background, so only the layout's own drawing shows.
        setBackgroundDrawable(new ColorDrawable(0));
        // Touches outside the popup close it, which also fires any dismiss listener.
        setOutsideTouchable(true);
        View root = getContentView();
        for (int i = 0; i < ITEM_IDS.length; i++) {
            final int type = i;
            root.findViewById(ITEM_IDS[i]).setOnClickListener(v -> {
                // Dismiss runs first, so a dismiss callback fires before onSelected.
                dismiss();
                callback.onSelected(type);
            });
        }
        root.findViewById(R.id.menu_share).setVisibility(hideShare ? View.GONE : View.VISIBLE);
    }

    public void setOnDismiss(OnDismiss callback) {
        setOnDismissListener(() -> callback.onDismiss(this));
    }
}
