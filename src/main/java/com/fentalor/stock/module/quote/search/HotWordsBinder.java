package com.fentalor.stock.module.quote.search;

import java.util.Objects;

import com.fentalor.stock.views.recycler.SlimInjector;

import com.fentalor.stock.views.recycler.inject.IViewInjector;

/**
 * Forwards onInject to SearchActivity.bindHotFlowStatic with a null second argument, after a null
 * check of obj.
 */
public final class HotWordsBinder implements SlimInjector {
    public final SearchActivity searchActivity;

    public HotWordsBinder(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public final void onInject(Object obj, IViewInjector iViewInjector) {
        Objects.requireNonNull(obj);
        SearchActivity.bindHotFlowStatic(searchActivity, null, iViewInjector);
    }
}
