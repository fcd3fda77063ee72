/*
 * Binds a DialogItem row: the title and hint fill their text views, and a tap reports the row's
 * position and title to the ListCallback, if one is set, then dismisses the dialog, which must be
 * non-null by then.
 */
package com.fentalor.stock.utils.tip;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.DialogItem;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

class DialogItemInjector implements SlimInjector<DialogItem> {
    MaterialDialog.ListCallback listener;
    YXDialog dialog;

    @Override
    public void onInject(final DialogItem item, IViewInjector injector) {
        injector.text(R.id.text_tv, item.getTitle());
        injector.text(R.id.hint_tv, item.getHint());
        View itemView = injector.itemView();
        // Copied at bind time, so each handler keeps the values that were set when its row was
        // bound.
        MaterialDialog.ListCallback listener = this.listener;
        YXDialog dialog = this.dialog;
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelection(null, injector.itemView(), injector.getItemPosition(),
                        item.getTitle());
            }
            dialog.dismiss();
        });
    }

}
