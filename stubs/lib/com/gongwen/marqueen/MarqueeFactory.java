// Stand-in for the marquee library's MarqueeFactory (com.gongwen.marqueen, not served): a small
// working replacement with only the members the app uses.
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one marquee page view per data item; the MarqueeView it is set on shows those views.
 */
public abstract class MarqueeFactory<T extends View, E> {
    protected Context mContext;
    private final List<E> data = new ArrayList<>();
    private final List<T> views = new ArrayList<>();
    private MarqueeView<T, E> marqueeView;

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    protected abstract T generateMarqueeItemView(E data);

    public void setData(List<E> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataChanged();
    }

    /**
     * Makes the views again from the data and refreshes the MarqueeView.
     */
    public void notifyDataChanged() {
        views.clear();
        for (E item : data) {
            views.add(generateMarqueeItemView(item));
        }
        if (marqueeView != null) {
            marqueeView.refreshViews();
        }
    }

    List<E> getData() {
        return data;
    }

    List<T> getMarqueeViews() {
        return views;
    }

    void attach(MarqueeView<T, E> view) {
        marqueeView = view;
    }
}
