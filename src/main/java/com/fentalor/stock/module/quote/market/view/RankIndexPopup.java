/*
 * Builds a vertical list of TextViews, one per code in SortFields.POPUP and labelled by
 * SortFields.label, inside a focusable PopupWindow that closes on an outside touch. A click hands
 * the listener the row's index in that array and its code, then dismisses the popup.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.module.quote.market.adapter.SortFields;

/**
 * The sort popup of the all-stocks grid's last cell: the further fields (SortFields.POPUP); a
 * choice is passed on with its position and sort code, then the popup closes.
 */
public class RankIndexPopup extends PopupWindow {

    public interface OnSortSelectedListener {
        void onSelected(int index, Integer sortType);
    }

    public RankIndexPopup(Context context, OnSortSelectedListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < SortFields.POPUP.length; i++) {
            // Index and code are copied into finals so that each click lambda reports its own row.
            final int index = i;
            final int code = SortFields.POPUP[i];
            TextView item = new TextView(context);
            item.setText(SortFields.label(code));
            item.setPadding(pad * 2, pad, pad * 2, pad);
            item.setOnClickListener(v -> {
                listener.onSelected(index, code);
                dismiss();
            });
            list.addView(item);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with setOutsideTouchable so that an outside touch
        // dismisses the popup.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Being focusable lets the popup take key events such as back, which dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
