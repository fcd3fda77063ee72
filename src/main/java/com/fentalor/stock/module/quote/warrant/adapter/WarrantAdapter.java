/*
 * Binds rows of a warrant list that may be fetched one window at a time. getItemCount covers the
 * whole list, but only positions from offset to offset + window size have a WarrantStock.
 * setDataList treats a full list as a window at offset 0. updateData replaces the window with one
 * at another offset of a known total. Clicks are passed to a RankItemListener by adapter position.
 */
package com.fentalor.stock.module.quote.warrant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.views.hvscroll.RankItemListener;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import quoteformat.ColorAmountFormatter;

/**
 * The warrant list's rows over the whole list (total rows); only the window offset..offset+size
 * holds data, the other rows show "--" until their window is fetched. fromAll adds the
 * underlying-independent columns' layout; delayed marks the prices as delayed.
 */
public class WarrantAdapter extends RecyclerView.Adapter<WarrantAdapter.Holder> {

    private final Context context;
    private final boolean fromAll;
    /**
     * The rows held; window index 0 is list row offset.
     */
    private List<WarrantStock> window = new ArrayList<>();
    private int offset;
    /**
     * The row count reported to the list; it can be larger than offset + window size.
     */
    private int total;
    /**
     * Read only at bind time; setDelayed does not notify, so rows change at their next bind.
     */
    private boolean delayed;
    private RankItemListener listener;

    public WarrantAdapter(Context context, boolean fromAll) {
        this.context = context;
        this.fromAll = fromAll;
    }

    public void setRankItemListener(RankItemListener listener) {
        this.listener = listener;
    }

    public void setDataList(List<WarrantStock> list) {
        // A null list becomes empty, which gives zero rows.
        window = list == null ? new ArrayList<>() : list;
        offset = 0;
        total = window.size();
        notifyDataSetChanged();
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public boolean isDelayed() {
        return delayed;
    }

    /** Replaces the window: the rows from offset of a list of total rows. */
    public void updateData(int offset, int total, List<WarrantStock> list) {
        this.offset = offset;
        this.total = total;
        this.window = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    /** The index in the window of a row (0 when the row is outside it). */
    public int getPosition(int position) {
        int index = position - offset;
        // Example: offset 100 with 50 rows held: position 120 gives 20, while position 10 gives 0,
        // the same as position 100; getStock tells the two apart.
        return index >= 0 && index < window.size() ? index : 0;
    }

    /** The row's warrant, or null outside the window. */
    public WarrantStock getStock(int position) {
        int index = position - offset;
        return index >= 0 && index < window.size() ? window.get(index) : null;
    }

    @Override
    public int getItemCount() {
        // Example: total 0, offset 20 and 10 rows give 30, so the window is never cut off.
        return Math.max(total, offset + window.size());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_warrant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        WarrantStock stock = getStock(position);
        // The position is read at click time, so a row that moved since binding reports its
        // current place; during a pending layout it can be RecyclerView.NO_POSITION.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        // Without a listener a long click returns false and is not consumed.
        holder.itemView.setOnLongClickListener(v -> listener != null && listener.onItemLongClick(holder.getAdapterPosition()));
        // Rows outside the window blank every column, which also clears text left in a reused
        // holder.
        if (stock == null) {
            for (TextView view : holder.columns) {
                view.setText(ColorAmountFormatter.EMPTY);
            }
            return;
        }
        // Price and change share one colour, taken from the change rate.
        int color = YXUtils.getPriceColorForChange(stock.change_rate);
        holder.name.setText(stock.name + "\n" + stock.code);
        // Delayed prices get a trailing "*".
        holder.price.setText(Utils.reBuildNum(stock.price_base, stock.price) + (delayed ? "*" : ""));
        holder.price.setTextColor(color);
        holder.change.setText(Utils.reBuildNumWidthSign(2, stock.change_rate) + "%");
        holder.change.setTextColor(color);
        holder.volume.setText(ColorAmountFormatter.format(stock.volume));
        holder.expiry.setText(stock.maturity);
        holder.strike.setText(Utils.reBuildNum(stock.price_base, stock.strike));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;
        final TextView change;
        final TextView volume;
        final TextView expiry;
        final TextView strike;
        final TextView[] columns;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_warrant_name);
            price = itemView.findViewById(R.id.tv_warrant_price);
            change = itemView.findViewById(R.id.tv_warrant_change);
            volume = itemView.findViewById(R.id.tv_warrant_volume);
            expiry = itemView.findViewById(R.id.tv_warrant_expiry);
            strike = itemView.findViewById(R.id.tv_warrant_strike);
            // The blanking loop in onBindViewHolder walks this array, so a new column must be
            // added here to be cleared.
            columns = new TextView[]{name, price, change, volume, expiry, strike};
        }
    }
}
