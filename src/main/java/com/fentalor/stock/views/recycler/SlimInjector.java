package com.fentalor.stock.views.recycler;

import com.fentalor.stock.views.recycler.inject.IViewInjector;

/**
 * Binds one data item of type T to its row through the row's IViewInjector.
 */
public interface SlimInjector<T> {
    void onInject(T data, IViewInjector injector);
}
