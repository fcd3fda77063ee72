/*
 * Binds dividend rows for a RecyclerView through the BaseProfileAdapter hooks onCreateView and
 * onBindView, and caps the visible count by show mode. Callers switch the mode with setShowMode
 * and register a tap listener, and each bound row captures its bean for the click callback.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.BaseProfileAdapter;
import com.yx.basic.model.http.api.ashare.response.AshareDividendResponse;

/**
 * The dividend rows (year, plan, ex-date): collapsed (show mode 1) the first three, expanded
 * (2) all. A row tap goes to the item click listener.
 */
public class DividendAdapter extends BaseProfileAdapter {

    /** Told the row tapped and its dividend. */
    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    /**
     * Any value other than 2 counts as collapsed in getItemCount.
     */
    private int showMode = 1;
    private OnItemClickListener listener;

    public DividendAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getShowMode() {
        return showMode;
    }

    /**
     * This only stores the mode, so the caller must refresh the adapter before the row count
     * changes on screen.
     */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    @Override
    public int getItemCount() {
        // Example: with five dividends, mode 1 shows 3 rows and mode 2 shows 5; with two
        // dividends, both modes show 2.
        return showMode == 2 ? mDataList.size() : Math.min(3, mDataList.size());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateView(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dividend, parent, false));
    }

    @Override
    protected void onBindView(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    /**
     * Every entry of mDataList must be a DividendBean, or this cast fails.
     */
    public void bindItem(ViewHolder holder, int position) {
        AshareDividendResponse.DividendBean bean = (AshareDividendResponse.DividendBean) mDataList.get(position);
        holder.yearText.setText(bean.getYear());
        holder.planText.setText(bean.getPlan());
        holder.dateText.setText(bean.getExDate());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so it reflects any moves since binding, while
                // the bean is the one captured at bind. A listener set after binding is still
                // used, because the field is read on each tap.
                listener.onItemClick(holder.getAdapterPosition(), bean);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView yearText;
        final TextView planText;
        final TextView dateText;

        public ViewHolder(View itemView) {
            super(itemView);
            yearText = itemView.findViewById(R.id.tv_dividend_year);
            planText = itemView.findViewById(R.id.tv_dividend_plan);
            dateText = itemView.findViewById(R.id.tv_dividend_date);
        }
    }
}
