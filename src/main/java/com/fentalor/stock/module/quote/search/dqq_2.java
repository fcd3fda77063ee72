package com.fentalor.stock.module.quote.search;

import java.util.Objects;

import com.fentalor.stock.views.recycler.SlimInjector;
import java.util.Objects;

import com.fentalor.stock.views.recycler.inject.IViewInjector;

/**
 * Forwards onInject to SearchActivity.bindHotFlowStatic with a null second argument, after passing
 * obj to dfh_2.dfh.
 */
public final class dqq_2 implements SlimInjector {
    public final SearchActivity searchActivity;

    public dqq_2(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public final void onInject(Object obj, IViewInjector iViewInjector) {
        SearchActivity searchActivity = this.searchActivity;
        Objects.requireNonNull(obj);
        SearchActivity.bindHotFlowStatic(searchActivity, null, iViewInjector);
    }
}
