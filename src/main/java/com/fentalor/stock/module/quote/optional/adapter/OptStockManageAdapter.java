/*
 * Shows a stock list for editing, keeping the selection as stock ids in selectedIds rather than
 * positions, so it survives reordering. A row tap toggles its id, and a pin tap passes the row's
 * current position to onStockToTop. Every selection change ends with onSelectionChanged. Dragging
 * follows the DraggableItemAdapter calls: a drag starts only on the handle, onMoveItem reorders
 * the shared list, and all rows rebind when a drag starts and ends.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fentalor.stock.R;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.yx.quote.domainmodel.model.Stock;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The rows of the watch-list editor: a tap selects or unselects a stock, the pin moves it to the
 * top, and a drag on the handle moves it (the list given is changed in place).
 */
public class OptStockManageAdapter extends RecyclerView.Adapter<OptStockManageAdapter.Holder>
        implements DraggableItemAdapter<OptStockManageAdapter.Holder> {

    public interface OnStockActionListener {
        void onStockToTop(int position);

        void onSelectionChanged();
    }

    public static class Holder extends AbstractDraggableItemViewHolder {
        final View check;
        final TextView name;
        final TextView code;
        final View top;
        final View drag;

        Holder(View view) {
            super(view);
            check = view.findViewById(R.id.iv_check);
            name = view.findViewById(R.id.tv_name);
            code = view.findViewById(R.id.tv_code);
            top = view.findViewById(R.id.iv_top);
            drag = view.findViewById(R.id.iv_drag);
        }
    }

    private final Activity activity;
    /**
     * This is the caller's list, not a copy, so moves made here show up in the caller's own list.
     */
    private final ArrayList<Stock> stocks;
    private final OnStockActionListener listener;
    /**
     * A LinkedHashSet keeps the picking order and ignores duplicates; re-selecting a selected id
     * changes nothing but still notifies.
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();

    public OptStockManageAdapter(Activity activity, ArrayList<Stock> stocks, OnStockActionListener listener) {
        this.activity = activity;
        this.stocks = stocks;
        this.listener = listener;
        // Stable ids let the RecyclerView match rows across moves; getItemId derives them from the
        // stock id.
        setHasStableIds(true);
    }

    /** The ids of the selected stocks, in the order they were picked. */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    public void selectStock(String stockId) {
        selectedIds.add(stockId);
        notifyDataSetChanged();
        listener.onSelectionChanged();
    }

    /**
     * Adds every id in list order after any already selected, so ids picked earlier keep their
     * place in the order.
     */
    public void selectAll() {
        for (Stock stock : stocks) {
            selectedIds.add(stock.getId());
        }
        notifyDataSetChanged();
        listener.onSelectionChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
        listener.onSelectionChanged();
    }

    @Override
    public long getItemId(int position) {
        // Derived from the stock id rather than the position, so a row keeps its id while it is
        // dragged.
        return stocks.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_opt_stock_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = stocks.get(position);
        holder.name.setText(stock.getName());
        holder.code.setText(stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT));
        holder.check.setSelected(selectedIds.contains(stock.getId()));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, since a drag can
            // move the row after binding; a row with no adapter position ignores the tap.
            int at = holder.getBindingAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            String id = stocks.get(at).getId();
            // remove returns false when the id was not selected, so this one call toggles it: a
            // selected id is dropped and any other is added.
            if (!selectedIds.remove(id)) {
                selectedIds.add(id);
            }
            notifyItemChanged(at);
            listener.onSelectionChanged();
        });
        holder.top.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                listener.onStockToTop(at);
            }
        });
    }

    @Override
    public boolean onCheckCanStartDrag(@NonNull Holder holder, int position, int x, int y) {
        View drag = holder.drag;
        // A drag starts only when the touch point is inside the handle view's bounds, edges
        // included; touches elsewhere on the row remain taps.
        return x >= drag.getLeft() && x <= drag.getRight() && y >= drag.getTop() && y <= drag.getBottom();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull Holder holder, int position) {
        // Null sets no limit on where a dragged row may go, and onCheckCanDrop likewise accepts
        // every drop position.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // Remove-then-insert shifts the rows in between: moving from 1 to 3 in [A,B,C,D] removes B
        // to give [A,C,D], then inserts it to give [A,C,D,B].
        stocks.add(toPosition, stocks.remove(fromPosition));
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // Rebinds every row once the drag ends, whether or not result reports that the drop took
        // effect.
        notifyDataSetChanged();
    }
}
