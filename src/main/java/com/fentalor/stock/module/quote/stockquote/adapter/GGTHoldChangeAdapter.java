/*
 * Shows each holding change item as one plain text line. setData replaces the whole list and
 * redraws it, and each row is a TextView built in code, so no layout file or view lookup is
 * involved.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.GGTHoldChangeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The southbound holding changes by day: date, shares added or sold, change of the holding ratio. */
public class GGTHoldChangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<GGTHoldChangeResponse.Item> items = new ArrayList<>();

    public GGTHoldChangeAdapter(Context context) {
        this.context = context;
    }

    public void setData(GGTHoldChangeResponse data) {
        items.clear();
        // Null data or a null list leaves the adapter empty.
        if (data != null && data.getList() != null) {
            items.addAll(data.getList());
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setTextColor(context.getResources().getColor(R.color.textColorPrimary, null));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Locale.US fixes comma grouping and dot decimals, and the plus flag always prints a sign.
        // For example, a change of 12500 prints as +12,500 and a ratio change of -0.034 as -0.03%.
        GGTHoldChangeResponse.Item item = items.get(position);
        ((TextView) holder.itemView).setText(String.format(Locale.US, "%d   %+,d   %+.2f%%", item.date, item.change, item.ratioChange));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
