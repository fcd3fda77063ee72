/*
 * Binds a group's stock list into a RecyclerView: each position below the list size is a stock
 * row, and the one position after them is a footer that only inflates its layout. A stock row
 * reads the name/code mode and the OptStockManager's quote each time it is bound, so new settings
 * or quotes reach the rows only through a rebind. setDataList and setDisplayItems both trigger
 * that rebind with notifyDataSetChanged.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.YXUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptListAction;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A watch-list group's rows (view type 0) with the latest quote the OptStockManager holds, and a
 * last row (view type 1) with the search and photo-import entries. The list mode picks the right
 * column: 0 change rate, 1 change, 2 volume; name/code mode 1 puts the code first.
 */
public class OptStockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_STOCK = 0;
    public static final int TYPE_FOOTER = 1;

    private final Context context;
    private final int groupId;
    private int groupType;
    private int displayItems;
    /**
     * Never null, because setDataList replaces null with an empty list, so getItemCount and
     * binding can use it without checks.
     */
    private List<Stock> stocks = new ArrayList<>();

    public OptStockAdapter(Context context, int groupId) {
        this.context = context;
        this.groupId = groupId;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setDataList(List<Stock> stocks) {
        // The list is kept by reference rather than copied, so changes the caller later makes to
        // it show on the next rebind.
        this.stocks = stocks == null ? new ArrayList<>() : stocks;
        notifyDataSetChanged();
    }

    public void setDisplayItems(int displayItems) {
        this.displayItems = displayItems;
        notifyDataSetChanged();
    }

    /** The row of a stock id, or -1. */
    public int indexOfStock(String stockId) {
        // Compares ids with TextUtils.equals, so a null id matches only a null stockId; if an id
        // appears twice, the first row is returned.
        for (int i = 0; i < stocks.size(); i++) {
            if (TextUtils.equals(stocks.get(i).getId(), stockId)) {
                return i;
            }
        }
        return -1;
    }

    public Stock getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public int getItemCount() {
        // One more than the stock count for the footer, so an empty group still has one row. With
        // 3 stocks the count is 4, and position 3 is the footer.
        return stocks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < stocks.size() ? TYPE_STOCK : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_STOCK ? R.layout.item_opt_stock : R.layout.item_opt_stock_footer;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // An anonymous subclass is used because RecyclerView.ViewHolder is abstract; the row's
        // views are looked up on every bind instead of being cached in the holder.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer's search and photo-import entries come entirely from its layout, so nothing
        // is bound for it.
        if (getItemViewType(position) != TYPE_STOCK) {
            return;
        }
        Stock stock = stocks.get(position);
        View row = holder.itemView;
        TextView name = row.findViewById(R.id.stock_name);
        TextView code = row.findViewById(R.id.stock_code);
        // The symbol is the code plus the upper-cased market, so code 00700 with market hk gives
        // 00700.HK. In name/code mode 1 the symbol and the name swap fields.
        String symbol = stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT);
        boolean codeFirst = OptListAction.getOptListNameCodeMode() == 1;
        name.setText(codeFirst ? symbol : stock.getName());
        code.setText(codeFirst ? stock.getName() : symbol);
        TextView price = row.findViewById(R.id.tv_price);
        TextView change = row.findViewById(R.id.tv_change);
        QuoteInfo info = SingleManager.getOptStockManager().getQuoteInfo(stock.getId());
        QuoteData data = info == null ? null : info.getQuote_data();
        // Without a quote, both fields show "--" in the up colour, and the early return skips the
        // mode-specific formatting.
        if (data == null) {
            price.setText("--");
            change.setText("--");
            price.setTextColor(YXUtils.getPriceUpColor());
            change.setTextColor(price.getCurrentTextColor());
            return;
        }
        price.setText(String.format(Locale.ROOT, "%.3f", data.getNow()));
        // A zero change counts as up; only a negative change gives price and the right column the
        // down colour.
        int color = data.getChange() < 0 ? YXUtils.getPriceDownColor() : YXUtils.getPriceUpColor();
        price.setTextColor(color);
        change.setTextColor(color);
        // Any mode other than 1 or 2 shows the change rate, so a roc of 1.5 shows as "+1.50%".
        if (displayItems == 1) {
            change.setText(String.format(Locale.ROOT, "%+.3f", data.getChange()));
        } else if (displayItems == 2) {
            change.setText(String.valueOf(data.getVolume()));
        } else {
            change.setText(String.format(Locale.ROOT, "%+.2f%%", data.getRoc()));
        }
    }
}
