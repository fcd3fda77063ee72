/*
 * Shows a list of Stock rows and reports taps and deletes to listeners, working from its own copy
 * of the list set by setDataList. History mode only toggles the delete button on each row, and
 * keyword is only stored for the caller. Neither setter redraws, so both take effect at the next
 * bind, e.g. after setDataList.
 */
package com.fentalor.stock.module.quote.warrant.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an underlying search: name and market + code. In history mode each row has a delete
 * button. keyword is the text the rows were searched with (null for history).
 */
public class WarrantSearchAdapter extends RecyclerView.Adapter<WarrantSearchAdapter.Holder> {

    public interface OnItemClickListener {
        /**
         * item is the row's Stock.
         */
        void onItemClick(int position, Object item);
    }

    public interface OnDeleteListener {
        /**
         * Receives the stock, not a position; the adapter does not remove it, so the caller must
         * pass a new list.
         */
        void onDelete(Stock stock);
    }

    private final Activity activity;
    /**
     * A private copy, so later changes to the caller's list do not reach the rows until
     * setDataList is called again.
     */
    private final List<Stock> data = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnDeleteListener deleteListener;
    private String keyword;
    private boolean historyMode;

    public WarrantSearchAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setHistoryMode(boolean historyMode) {
        this.historyMode = historyMode;
    }

    public void setDataList(List<Stock> stocks) {
        data.clear();
        // A null list clears all rows.
        if (stocks != null) {
            data.addAll(stocks);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_warrant_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = data.get(position);
        holder.name.setText(stock.getName());
        // Example: market "hk" and code "12345" show "HK 12345"; Locale.ROOT keeps the
        // upper-casing the same under every device locale.
        holder.code.setText(stock.getMarket().toUpperCase(java.util.Locale.ROOT) + " " + stock.getCode());
        // Set on every bind, since holders are reused across mode changes.
        holder.delete.setVisibility(historyMode ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onDelete(stock);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // getBindingAdapterPosition is read at click time and can be
                // RecyclerView.NO_POSITION while the row is being removed; the stock captured at
                // bind time is passed as well.
                itemClickListener.onItemClick(holder.getBindingAdapterPosition(), stock);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final View delete;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            code = view.findViewById(R.id.tv_code);
            delete = view.findViewById(R.id.iv_delete);
        }
    }
}
