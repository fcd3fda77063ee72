package com.fentalor.stock.module.quote.market;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import marketevent.MarketRefreshEvent;

/**
 * Base of the Stock Connect rank pages: the layout from getLayoutId bound to the view binding VB
 * (mViewBinding) before initBaseView, and a reload when the market page above is pulled to
 * refresh (MarketRefreshEvent) while this page shows.
 */
public abstract class RankFragment<VB extends ViewBinding> extends BaseFragment {

    protected VB mViewBinding;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mViewBinding = bind(view);
        initBaseView(view);
        SingleManager.getRxBus().toAutoLifecycleObservable(this, MarketRefreshEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<MarketRefreshEvent>() {
                    @Override
                    public void onNext(MarketRefreshEvent event) {
                        if (isShowing()) {
                            onRefresh();
                        }
                    }
                });
        return view;
    }

    @SuppressWarnings("unchecked")
    private VB bind(View view) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == RankFragment.class) {
                Class<?> binding = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                try {
                    return (VB) binding.getMethod("bind", View.class).invoke(null, view);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot bind " + binding, e);
                }
            }
        }
        throw new IllegalStateException("No view binding type on " + getClass());
    }

    /** Back to the first row and load again. */
    protected void scrollToTopAndReload() {
    }

    /** The market page was pulled to refresh. */
    protected void onRefresh() {
        scrollToTopAndReload();
    }
}
