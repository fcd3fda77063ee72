/*
 * Fills the AI news panel of the owning fragment from the item stored as the clicked view's tag,
 * serving as the Kotlin Function1 callback that the daily and weekly tabs invoke. When the tag is
 * null, is not a NewsItem, or has null or empty news content, it shows the empty layout with an
 * update-time label. Otherwise it shows the content layout with the title, publish time and
 * HTML-rendered body. invoke casts its argument to View and delegates to onNewsClick.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.text.Html;
import android.view.View;

import kotlin.Unit;

import com.fentalor.stock.R;
import com.fentalor.stock.module.ai.bean.NewsItem;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.utils.DateUtil;

import kotlin.jvm.functions.Function1;

class StockCashFlowFragment$NewsTagHandler implements Function1 {
    /**
     * Fragment whose AI binding is written on every call; that binding is only assigned once the
     * AI view stub has inflated.
     */
    final StockCashFlowFragment fragment;

    StockCashFlowFragment$NewsTagHandler(final StockCashFlowFragment fragment) {
        this.fragment = fragment;
    }

    public Unit onNewsClick(final View view) {
        // Any one of these four conditions sends the panel to the empty state; the checks
        // short-circuit, so the casts only run after the instanceof test passes.
        if (view.getTag() == null || !(view.getTag() instanceof NewsItem) || ((NewsItem) view.getTag()).getNews_content() == null || ((NewsItem) view.getTag()).getNews_content().isEmpty()) {
            fragment.getBinding().layoutContent.setVisibility(View.GONE);
            fragment.getBinding().layoutEmpty.setVisibility(View.VISIBLE);
            // The empty branch is also reached for non-NewsItem tags, so the type is checked again
            // before reading a publish time.
            if (view.getTag() instanceof NewsItem) {
                String update_time = ((NewsItem) view.getTag()).getPublish_time();
                if (update_time != null && !update_time.isEmpty()) {
                    fragment.getBinding().tvUpdateTime.setText(ResourceUtils.getString(R.string.update_datetime, update_time));
                } else {
                    fragment.getBinding().tvUpdateTime.setText(ResourceUtils.getString(R.string.update_datetime, DateUtil.getNowTime_yyyy_MM_dd_HH_mm_ss()));
                }
            } else {
                fragment.getBinding().tvUpdateTime.setText(ResourceUtils.getString(R.string.update_datetime, DateUtil.getNowTime_yyyy_MM_dd_HH_mm_ss()));

            }

        } else {
            fragment.getBinding().layoutContent.setVisibility(View.VISIBLE);
            fragment.getBinding().layoutEmpty.setVisibility(View.GONE);
            NewsItem n = (NewsItem) view.getTag();
            fragment.getBinding().tvTitle.setText(n.getNews_title());
            fragment.getBinding().tvPublishTime.setText(ResourceUtils.getString(R.string.update_datetime, n.getPublish_time()));
            // Html.fromHtml turns the news content's markup into styled text.
            fragment.getBinding().tvContent.setText(Html.fromHtml(n.getNews_content()));
        }
        // The result is not used by the tab click handlers that call invoke.
        return null;
    }

    @Override
    public Object invoke(final Object view) {
        return onNewsClick((View) view);
    }
}
