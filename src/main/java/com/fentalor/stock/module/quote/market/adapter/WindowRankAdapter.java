package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.RankItem;
import com.fentalor.stock.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A rank list that holds only a window of its rows: it has total rows, and the rows from offset
 * on show the window's items; the others show placeholders until the window slides over them.
 * Each row is the stock's name and code followed by the value columns of the subclass.
 */
abstract class WindowRankAdapter extends RecyclerView.Adapter<WindowRankAdapter.RowHolder> {
    protected final Context context;
    protected List<RankItem> items = new ArrayList<>();
    protected int offset;
    protected int total;

    WindowRankAdapter(Context context) {
        this.context = context;
    }

    protected void setWindow(int offset, int total, List<RankItem> items) {
        this.offset = offset;
        this.items = items == null ? new ArrayList<>() : items;
        this.total = Math.max(total, offset + this.items.size());
        notifyDataSetChanged();
    }

    /** The window's item shown at an adapter position, or null. */
    public RankItem getRankItem(int position) {
        int index = position - offset;
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** The index within the window of an adapter position. */
    public int getDataIndex(int position) {
        return Math.max(0, Math.min(position - offset, items.size() - 1));
    }

    protected abstract int columnCount();

    /** The text of a value column. */
    protected abstract String columnText(RankItem item, int column);

    /** The colour of a value column. */
    protected int columnColor(RankItem item, int column) {
        return item.color;
    }

    /** Whether a value column shows. */
    protected boolean columnVisible(int column) {
        return true;
    }

    protected void onRowClick(int position) {
    }

    @Override
    public int getItemCount() {
        return total;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_window_rank, parent, false);
        int width = context.getResources().getDimensionPixelSize(R.dimen.market_rank_column_width);
        for (int i = 0; i < columnCount(); i++) {
            TextView column = new TextView(context);
            column.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            row.addView(column, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        RowHolder holder = new RowHolder(row);
        row.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onRowClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        RankItem item = getRankItem(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        ((TextView) row.findViewById(R.id.tv_name)).setText(item == null ? "--" : item.name);
        ((TextView) row.findViewById(R.id.tv_code)).setText(item == null ? "" : item.code + "." + item.market.toUpperCase());
        for (int i = 0; i < columnCount(); i++) {
            TextView column = (TextView) row.getChildAt(row.getChildCount() - columnCount() + i);
            column.setVisibility(columnVisible(i) ? View.VISIBLE : View.GONE);
            column.setText(item == null ? "--" : columnText(item, i));
            column.setTextColor(item == null ? ResourceUtils.getColor(R.color.market_text_sub) : columnColor(item, i));
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View view) {
            super(view);
        }
    }
}
