/*
 * Binds a mixed list of order rows, empty rows and dividers to three layouts, chosen by item
 * class. items is the single backing list; setData and updateData both refill it through
 * replaceItems and differ in whether the open action bar is kept. expanded holds the position of
 * the one row whose cancel/modify bar is open, or -1. Row taps change it, rebind the old and new
 * rows and pass the new position to onScrollToPosition. sortItems only returns a sorted copy for
 * the caller to pass back in.
 */
package com.fentalor.stock.module.trade.order.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import orderitem.DividerItem;
import orderitem.EmptyOrderItem;
import orderitem.OrderListItem;

/**
 * Rows of an order list: orders, the "no working orders" row and the divider. Tapping an order
 * that offers cancel or modify opens its action bar (one at a time) and asks the host to scroll it
 * into view; a row with a tap action runs it instead.
 */
public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ORDER = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_DIVIDER = 2;

    /** One list for the adapter's life, so decorations given getItems() see every update. */
    private final List<Object> items = new ArrayList<>();
    private int expanded = -1;
    private boolean darkMode;
    private Function1<Integer, Unit> onScrollToPosition;

    public void setData(List<?> data) {
        replaceItems(data);
        expanded = -1;
        notifyDataSetChanged();
    }

    /** Replaces the rows keeping the open action bar; notify false leaves the redraw to the caller. */
    public void updateData(List<?> data, boolean notify) {
        replaceItems(data);
        // The open position is kept even if a different item now sits there, and is cleared only
        // when it falls past the end. Example: expanded 5 with 4 new rows becomes -1.
        if (expanded >= items.size()) {
            expanded = -1;
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    private void replaceItems(List<?> data) {
        // Copying before clear lets a caller pass getItems() itself without emptying it. A null
        // list gives no rows.
        List<Object> copy = data == null ? new ArrayList<>() : new ArrayList<>(data);
        items.clear();
        items.addAll(copy);
    }

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<?> data) {
        setData(data);
    }

    /** Closes the open action bar. */
    public void resetState() {
        if (expanded >= 0) {
            int old = expanded;
            expanded = -1;
            notifyItemChanged(old);
        }
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        notifyDataSetChanged();
    }

    public void setOnScrollToPositionListener(Function1<Integer, Unit> listener) {
        onScrollToPosition = listener;
    }

    /** Mode 0 keeps the server's order, 1 sorts by name A-Z, -1 Z-A. */
    public Collection<OrderListItem> sortItems(List<OrderListItem> list, int mode) {
        // Works on a copy, so neither the input nor the adapter's rows change. Only the sign of
        // mode counts: 2 sorts like 1.
        List<OrderListItem> sorted = new ArrayList<>(list);
        if (mode != 0) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            // Collator compares by the device locale's rules rather than raw char codes. A null
            // name sorts as an empty string, so it comes first in A-Z.
            Comparator<OrderListItem> byName = (a, b) -> collator.compare(a.name == null ? "" : a.name, b.name == null ? "" : b.name);
            sorted.sort(mode > 0 ? byName : byName.reversed());
        }
        return sorted;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof EmptyOrderItem) {
            return TYPE_EMPTY;
        }
        // Anything that is neither an empty row nor a divider counts as an order and is cast to
        // OrderListItem in onBindViewHolder.
        return item instanceof DividerItem ? TYPE_DIVIDER : TYPE_ORDER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_EMPTY ? R.layout.item_order_empty
                : viewType == TYPE_DIVIDER ? R.layout.item_order_divider : R.layout.item_order_list;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Empty and divider rows have only static layout content.
        if (getItemViewType(position) != TYPE_ORDER) {
            return;
        }
        OrderListItem item = (OrderListItem) items.get(position);
        View view = holder.itemView;
        // White text in dark mode, the default text color otherwise; setDarkMode rebinds all rows
        // to apply it.
        int textColor = ResourceUtils.getColor(darkMode ? android.R.color.white : R.color.dark_default_text_color);
        text(view, R.id.tv_name, item.name, textColor);
        text(view, R.id.tv_code, item.code, textColor);
        text(view, R.id.tv_side, item.side, textColor);
        text(view, R.id.tv_price, item.price, textColor);
        text(view, R.id.tv_quantity, item.quantity, textColor);
        text(view, R.id.tv_status, item.status, textColor);
        text(view, R.id.tv_time, item.time, textColor);
        // The bar shows only on the expanded row and only when the row has at least one action.
        // Each button shows only when its action is set, so a hidden button's null action cannot
        // be clicked.
        boolean hasActions = item.getCancelAction() != null || item.getModifyAction() != null;
        view.findViewById(R.id.layout_actions).setVisibility(hasActions && expanded == position ? View.VISIBLE : View.GONE);
        View cancel = view.findViewById(R.id.tv_cancel);
        cancel.setVisibility(item.getCancelAction() != null ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> item.getCancelAction().invoke());
        View modify = view.findViewById(R.id.tv_modify);
        modify.setVisibility(item.getModifyAction() != null ? View.VISIBLE : View.GONE);
        modify.setOnClickListener(v -> item.getModifyAction().invoke());
        // Listeners are set on every bind because recycled holders move between items.
        view.setOnClickListener(v -> {
            // The position is read at tap time, not taken from bind. It is -1 (NO_POSITION) while
            // the adapter is updating, which the at >= 0 check skips.
            int at = holder.getBindingAdapterPosition();
            // A row's own tap action takes precedence over opening the bar.
            if (item.getOnItemClick() != null) {
                item.getOnItemClick().invoke();
            } else if (hasActions && at >= 0) {
                int old = expanded;
                // Tapping the open row closes it; tapping another row moves the bar there.
                // Example: with expanded 2, tapping row 5 rebinds rows 2 and 5, sets expanded to 5
                // and asks the host to scroll to 5. Tapping 5 again sets -1 and asks for no
                // scroll.
                expanded = old == at ? -1 : at;
                if (old >= 0) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(at);
                if (expanded >= 0 && onScrollToPosition != null) {
                    onScrollToPosition.invoke(at);
                }
            }
        });
    }

    private static void text(View row, int id, CharSequence text, int color) {
        TextView view = row.findViewById(id);
        view.setText(text);
        view.setTextColor(color);
    }
}
