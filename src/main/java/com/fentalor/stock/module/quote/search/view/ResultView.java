/*
 * Lists the stocks recognised in a photo as rows, with a pick flag for each kept in a list
 * parallel to the items. setData rebuilds the rows, the flags and the button from scratch, and a
 * row tap flips one flag and refreshes the button. The button adds every picked stock to the watch
 * list, shows a toast with the number added, then rebuilds from the same items, so the stocks just
 * added come back disabled.
 */
package com.fentalor.stock.module.quote.search.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.PhotoToStockResponse;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stocks found in the photo, each picked at first; a tap unpicks or picks a row, and the
 * button adds the picked ones (not yet in it) to the watch list.
 */
public class ResultView extends StatusView {

    private final ViewGroup rows;
    private final TextView addButton;
    /**
     * items and picked share indexes: picked.get(i) is the flag of items.get(i), and setData keeps
     * both lists the same length.
     */
    private final List<PhotoToStockResponse.ArrListBean> items = new ArrayList<>();
    private final List<Boolean> picked = new ArrayList<>();

    public ResultView(ViewGroup parent) {
        super(parent, R.layout.view_photo_result);
        rows = view.findViewById(R.id.layout_rows);
        addButton = view.findViewById(R.id.btn_add);
        addButton.setOnClickListener(v -> addPicked());
    }

    public void setData(List<PhotoToStockResponse.ArrListBean> list) {
        items.clear();
        picked.clear();
        rows.removeAllViews();
        for (PhotoToStockResponse.ArrListBean bean : list) {
            // index is taken before the add so that the row's listener addresses its own slot.
            int index = items.size();
            items.add(bean);
            Stock stock = bean.toStock();
            boolean inList = SingleManager.getOptStockManager().isOptStock(stock);
            // A stock already in the watch list starts unpicked, and its check is disabled with no
            // click listener, so it can never be picked. pickedCount therefore counts only stocks
            // not yet added.
            picked.add(!inList);
            View row = LayoutInflater.from(view.getContext()).inflate(R.layout.item_photo_stock, rows, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(bean.name);
            ((TextView) row.findViewById(R.id.tv_code)).setText(bean.code + "." + bean.market.toUpperCase(Locale.ROOT));
            View check = row.findViewById(R.id.iv_check);
            check.setSelected(!inList);
            check.setEnabled(!inList);
            if (!inList) {
                row.setOnClickListener(v -> {
                    picked.set(index, !picked.get(index));
                    check.setSelected(picked.get(index));
                    updateButton();
                });
            }
            rows.addView(row);
        }
        updateButton();
    }

    private int pickedCount() {
        int count = 0;
        for (boolean p : picked) {
            count += p ? 1 : 0;
        }
        return count;
    }

    private void updateButton() {
        int count = pickedCount();
        // With nothing picked, for example when every found stock is already in the list, the
        // button is disabled and its text shows 0.
        addButton.setEnabled(count > 0);
        addButton.setText(ResourceUtils.getString(R.string.addstock_photo_add, count));
    }

    private void addPicked() {
        int added = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (picked.get(i)) {
                SingleManager.getOptStockManager().addStock(0, items.get(i).toStock());
                added++;
            }
        }
        Tip.showToastText(ResourceUtils.getString(R.string.addstock_photo_added, added));
        // items is copied first because setData clears items before iterating its argument.
        // Passing items itself would rebuild an empty view.
        setData(new ArrayList<>(items));
    }
}
