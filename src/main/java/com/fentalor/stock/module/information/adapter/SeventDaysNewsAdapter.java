/*
 * Adapts a caller-owned list of NewsFlash items to rows. The list is stored by reference, not
 * copied, so the caller and this adapter share it. Each bind works out whether the row starts a
 * new day by comparing its date with the previous item's. It rebuilds the related-stock chips from
 * scratch and wires the feedback button. The feedback popup's callback removes the flash from the
 * shared list and renumbers the following rows. Because a row's date header depends on its
 * neighbour, the rows after a removal must be rebound.
 */
package com.fentalor.stock.module.information.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.bean.NewsFlash;
import com.fentalor.stock.module.information.views.FeedbackPopup;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.utils.YXUtils;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The 7x24 news-flash rows: a date header on the first flash of a day, the time, the text and a
 * chip per related stock (tagged market + code + position, so live quotes can find it). A chip
 * opens the stock; the row's "not interested" button asks for reasons and drops the flash.
 */
public class SeventDaysNewsAdapter extends RecyclerView.Adapter<SeventDaysNewsAdapter.Holder> {

    /**
     * Used both to inflate chips and as the context for the stock detail screen and the feedback
     * popup.
     */
    private final Activity activity;
    /**
     * Shared with the caller; removals made here change the caller's list too.
     */
    private final ArrayList<NewsFlash> list;

    public SeventDaysNewsAdapter(Activity activity, ArrayList<NewsFlash> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seven_days_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        NewsFlash flash = list.get(position);
        // A header starts a day when this is the first row or when its yyyy-MM-dd date differs
        // from the previous item's. For example, a flash at 09:30 on one day after a flash at
        // 23:50 on the day before starts a new day; two flashes on the same day do not.
        boolean newDay = position == 0 || !TextUtils.equals(
                DateUtil.getStrTimeFormat(list.get(position - 1).getPublishTime(), "yyyy-MM-dd"),
                DateUtil.getStrTimeFormat(flash.getPublishTime(), "yyyy-MM-dd"));
        // isTitleBar forces the header even when the day did not change.
        holder.date.setVisibility(flash.isTitleBar() || newDay ? View.VISIBLE : View.GONE);
        holder.date.setText(DateUtil.getStrTimeFormat(flash.getPublishTime(), "yyyy-MM-dd EEE"));
        holder.time.setText(DateUtil.getStrTimeFormat(flash.getPublishTime(), "HH:mm"));
        holder.title.setText(flash.getTitle());
        // An empty or null title is hidden rather than shown as a blank line.
        holder.title.setVisibility(flash.getTitle() == null || flash.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
        holder.content.setText(flash.getContent());
        // Holders are recycled, so chips from the previously bound flash must be cleared before
        // new ones are added.
        holder.stocks.removeAllViews();
        List<NewsBean.RelationStock> stocks = flash.getRelationStocks();
        if (stocks != null) {
            for (NewsBean.RelationStock stock : stocks) {
                View chip = LayoutInflater.from(activity).inflate(R.layout.item_news_flash_stock, holder.stocks, false);
                // The tag joins market, code and row position with no separator, so the same stock
                // in two rows gets two different tags.
                chip.setTag(stock.getMarket() + stock.getCode() + position);
                TextView name = chip.findViewById(R.id.stock_name_tv);
                TextView chg = chip.findViewById(R.id.stock_chg_tv);
                TextView code = chip.findViewById(R.id.stock_code_tv);
                // One change-based colour is applied to name, change and code alike.
                int color = YXUtils.getPriceColorForChange(stock.getChg());
                name.setText(stock.getName());
                // getChg is divided by 100 before formatting, so a stored 1234 is shown from the
                // value 12.34 with a % appended.
                chg.setText(Utils.reBuildNumWidthSign(2, stock.getChg() / 100.) + "%");
                code.setText(String.format(activity.getString(R.string.conmon_code_string), stock.getCode()));
                name.setTextColor(color);
                chg.setTextColor(color);
                code.setTextColor(color);
                chip.setOnClickListener(v -> StockDetailActivity.startActivity(activity, stock.getMarket(), stock.getCode()));
                holder.stocks.addView(chip);
            }
        }
        // The chip strip collapses when the flash has no related stocks or the list is null.
        holder.stocks.setVisibility(holder.stocks.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        // The listener captures the flash itself, not the position, so it still refers to the
        // right item after earlier rows are removed.
        holder.feedback.setOnClickListener(v -> showFeedback(flash, v));
    }

    private void showFeedback(NewsFlash flash, View anchor) {
        FeedbackPopup popup = new FeedbackPopup(activity);
        popup.setNewsId(flash.getNewsId());
        // The popup's reasons are the names of the related stocks; a flash without stocks gets an
        // empty list.
        List<String> reasons = new ArrayList<>();
        if (flash.getRelationStocks() != null) {
            for (NewsBean.RelationStock stock : flash.getRelationStocks()) {
                reasons.add(stock.getName());
            }
        }
        popup.bindReasons(reasons);
        popup.setListener(newsId -> {
            // The current index is looked up again because the row may have moved since binding. A
            // negative index means the flash is already gone, and nothing is removed.
            int index = list.indexOf(flash);
            if (index >= 0) {
                list.remove(index);
                notifyItemRemoved(index);
                // Rows from the removed index to the end are rebound so that each one recomputes
                // its new-day header against its new predecessor.
                notifyItemRangeChanged(index, list.size() - index);
            }
        });
        popup.showAsDropDown(anchor);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views once per holder so binding does no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView time;
        final TextView title;
        final TextView content;
        final LinearLayout stocks;
        final View feedback;

        Holder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tv_date);
            time = itemView.findViewById(R.id.tv_time);
            title = itemView.findViewById(R.id.tv_title);
            content = itemView.findViewById(R.id.tv_content);
            stocks = itemView.findViewById(R.id.ll_stocks);
            feedback = itemView.findViewById(R.id.iv_feedback);
        }
    }
}
