/*
 * The adapter reads the list it was given and casts each entry to Stock, so the caller must fill
 * it only with stocks and notify the adapter after changes. Binding sets the name and code through
 * mark, which colours the first case-insensitive match of the keyword. It also sets the like icon
 * from the watch list. A like tap goes to starListener and redraws that row; a row tap goes to the
 * item listener with the current position.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;
import java.util.Locale;

/**
 * The stock search results (the caller's list, read in place): name and code with the keyword
 * marked, and a star that adds the stock to the watch list or takes it off. Pickers (search
 * types 1 and 4) show no star.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnStockClickListener {
        void onStockSelected(Stock stock);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    private final Activity activity;
    /**
     * Raw list shared with the caller; every element must be a Stock or binding fails on the cast.
     */
    private final List results;
    private final OnStockClickListener starListener;
    private OnItemClickListener itemClickListener;
    /**
     * Types 1 and 4 hide the like icon; any other value shows it.
     */
    private int searchType;
    private String keyword;

    public SearchAdapter(Activity activity, List results, OnStockClickListener starListener) {
        this.activity = activity;
        this.results = results;
        this.starListener = starListener;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.search_item_symbol, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Stock stock = (Stock) results.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tv_stock_name)).setText(mark(stock.getName()));
        ((TextView) row.findViewById(R.id.tv_stock_code))
                .setText(mark(stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT)));
        ImageView like = row.findViewById(R.id.iv_like);
        boolean picker = searchType == 1 || searchType == 4;
        like.setVisibility(picker ? View.GONE : View.VISIBLE);
        // The icon is read from the watch list at bind time, and the like tap redraws the row so
        // it reflects whatever starListener changed.
        like.setImageResource(SingleManager.getOptStockManager().isOptStock(stock)
                ? R.drawable.ic_search_like : R.drawable.ic_search_like_normal);
        like.setOnClickListener(v -> {
            starListener.onStockSelected(stock);
            // The position is read at tap time, because the position captured at bind can be stale
            // after inserts or moves.
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
        row.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            // NO_POSITION means the row is leaving the list, so such taps are dropped.
            if (itemClickListener != null && at != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(at, results.get(at));
            }
        });
    }

    /**
     * Colours only the first match, compared in lowercase. For a code row built as code plus "."
     * plus the upper-cased market, keyword "aa" on "AAPL.US" colours indexes 0 to 2. A null text
     * gives an empty string, and an empty keyword leaves the text plain.
     */
    private CharSequence mark(String text) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            int at = text.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
            if (at >= 0) {
                span.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.colorAccent)), at,
                        at + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
