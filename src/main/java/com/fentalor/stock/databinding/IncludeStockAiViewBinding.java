/*
 * Resolves the views of the stock AI include: the daily and weekly tabs, the content and empty
 * containers, and the update-time, title, publish-time and content labels. There is no inflate
 * method, so a caller passes an existing view to bind, and the constructor looks up every child
 * there.
 */
package com.fentalor.stock.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * View binding of include_stock_ai_view.xml (written by hand, as the generator would).
 */
public final class IncludeStockAiViewBinding implements ViewBinding {

    @NonNull
    private final View rootView;
    public final TextView tvDaily;
    public final TextView tvWeekly;
    /**
     * The binding sets no visibility on layoutContent or layoutEmpty, so which of them shows is
     * left to the caller.
     */
    public final View layoutContent;
    public final View layoutEmpty;
    public final TextView tvUpdateTime;
    public final TextView tvTitle;
    public final TextView tvPublishTime;
    public final TextView tvContent;

    /**
     * The root is kept as a plain View with no cast, so a root of any type is accepted before the
     * lookups below run against it.
     */
    private IncludeStockAiViewBinding(View rootView) {
        this.rootView = rootView;
        tvDaily = rootView.findViewById(R.id.tv_daily);
        tvWeekly = rootView.findViewById(R.id.tv_weekly);
        layoutContent = rootView.findViewById(R.id.layout_content);
        layoutEmpty = rootView.findViewById(R.id.layout_empty);
        tvUpdateTime = rootView.findViewById(R.id.tv_update_time);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvPublishTime = rootView.findViewById(R.id.tv_publish_time);
        tvContent = rootView.findViewById(R.id.tv_content);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeStockAiViewBinding bind(@NonNull View rootView) {
        return new IncludeStockAiViewBinding(rootView);
    }
}
