/*
 * Draws a list of holdings as rows, reading each row's figures from the shared holdings list and
 * formatting them with BigDecimal. Display state is kept on the adapter: the masking flag and the
 * index of the one row whose action bar is open. Each bind wires that row's action buttons to the
 * click listener and its own tap to the open/close toggle. Callers change the list they passed in,
 * then call notifyDataChanged.
 */
package com.fentalor.stock.module.trade.hold.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.yx.basic.model.optstock.utils.StockUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Rows of holdings: name and code, market value, cost, today's profit and quantity; the amounts
 * (value, cost, profit) show as "****" while masked. Tapping a row opens its actions (one row at a time); each action reports
 * the holding with its click code: 1 orders, 2 quote, 3 condition order, 4 buy, 5 sell, 7 share.
 */
public class HoldRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnHoldClickListener {
        void onClick(Object o, int clickPosition);
    }

    private static final String MASK = "****";
    private static final int[][] ACTIONS = {{R.id.tv_action_detail, 1}, {R.id.tv_action_quote, 2},
            {R.id.tv_action_condition, 3}, {R.id.tv_action_buy, 4}, {R.id.tv_action_sell, 5}, {R.id.tv_action_share, 7}};

    private final Activity activity;
    private final List<HoldInfo> holdInfos;
    private boolean amountVisible = true;
    /**
     * Position of the row whose action bar is showing, or -1 when none is.
     */
    private int expanded = -1;
    private OnHoldClickListener listener;

    public HoldRecordAdapter(Activity activity, List<HoldInfo> holdInfos) {
        this.activity = activity;
        this.holdInfos = holdInfos;
    }

    public void notifyDataChanged() {
        // The list is held by reference and may have shrunk, so an open index past its end is
        // cleared rather than left pointing at no row.
        if (expanded >= holdInfos.size()) {
            expanded = -1;
        }
        notifyDataSetChanged();
    }

    public void setAmountVisible(Boolean visible) {
        // Only an explicit false masks; null counts as visible.
        amountVisible = !Boolean.FALSE.equals(visible);
        notifyDataSetChanged();
    }

    public boolean isAmountVisible() {
        return amountVisible;
    }

    public void setOnHoldClickListener(OnHoldClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return holdInfos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_hold_record, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HoldInfo hold = holdInfos.get(position);
        View row = holder.itemView;
        text(row, R.id.tv_name, hold.getSymbolName() == null ? hold.getSymbol() : hold.getSymbolName());
        text(row, R.id.tv_code, hold.getSymbol());
        text(row, R.id.tv_market_value, amount(hold.getAbsMarketValueLocal(), 2));
        text(row, R.id.tv_cost, amount(hold.getCostPrice(), 3));
        text(row, R.id.tv_today_profit, amount(hold.getTodayProfitLocal(), 2));
        // The quantity is never masked, and trailing zeros are dropped: 100.0 shows as "100" and
        // 1.50 as "1.5".
        text(row, R.id.tv_quantity, hold.getHoldingBalance() == null ? "--"
                : BigDecimal.valueOf(hold.getHoldingBalance()).stripTrailingZeros().toPlainString());
        row.findViewById(R.id.tv_today_profit).setVisibility(
                StockUtils.isCryptosMarket(hold.getStockMarket()) ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.layout_actions).setVisibility(expanded == position ? View.VISIBLE : View.GONE);
        for (int[] action : ACTIONS) {
            // Each listener holds the holding bound at this moment; a later bind of the same view
            // replaces it.
            row.findViewById(action[0]).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(hold, action[1]);
                }
            });
        }
        row.setOnClickListener(v -> {
            // Reads the row's position at tap time, since it may differ from the position it was
            // bound at. Example: the bar is open on row 2 and row 5 is tapped, so expanded becomes
            // 5 and rows 2 and 5 redraw. Tapping row 5 again sets expanded to -1 and redraws row
            // 5.
            int at = holder.getBindingAdapterPosition();
            int old = expanded;
            expanded = old == at ? -1 : at;
            if (old >= 0) {
                notifyItemChanged(old);
            }
            notifyItemChanged(at);
        });
    }

    private String amount(Double value, int scale) {
        // The mask check comes first, so a missing value also shows "****" while masked.
        if (!amountVisible) {
            return MASK;
        }
        if (value == null) {
            return "--";
        }
        // Rounds half up, then strips zeros: 12.3456 at scale 2 gives "12.35", and a cost of 1.2
        // at scale 3 gives "1.200", shown as "1.2".
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static void text(View row, int id, CharSequence text) {
        ((TextView) row.findViewById(id)).setText(text);
    }
}
