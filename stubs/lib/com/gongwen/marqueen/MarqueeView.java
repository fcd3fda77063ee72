// Stand-in for the marquee library's MarqueeView (com.gongwen.marqueen, not served): a small
// ViewFlipper-based replacement with only the members the app uses.
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import com.gongwen.marqueen.util.OnItemClickListener;
import com.gongwen.marqueen.util.OnPageChangedListener;

import java.util.List;

/**
 * Flips through the views of its MarqueeFactory, one page per data item, and reports taps and
 * page changes.
 */
public class MarqueeView<V extends View, E> extends ViewFlipper {
    private MarqueeFactory<V, E> factory;
    private OnItemClickListener<V, E> onItemClickListener;
    private OnPageChangedListener<V, E> onPageChangedListener;

    public MarqueeView(Context context) {
        super(context);
    }

    /**
     * Reads only ViewFlipper's own attributes and sets no in or out animation, so pages switch
     * without the slide the library's MarqueeView gives them.
     */
    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarqueeFactory(MarqueeFactory<V, E> factory) {
        this.factory = factory;
        factory.attach(this);
        refreshViews();
    }

    public void setOnItemClickListener(OnItemClickListener<V, E> listener) {
        onItemClickListener = listener;
    }

    public void setOnPageChangedListener(OnPageChangedListener<V, E> listener) {
        onPageChangedListener = listener;
    }

    void refreshViews() {
        removeAllViews();
        List<V> views = factory.getMarqueeViews();
        for (int i = 0; i < views.size(); i++) {
            V view = views.get(i);
            if (view.getParent() != null) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            view.setOnClickListener(v -> {
                int position = indexOfChild(v);
                if (onItemClickListener != null && position >= 0) {
                    onItemClickListener.onItemClick((V) v, dataAt(position), position);
                }
            });
            addView(view);
        }
        if (getChildCount() > 0) {
            pageChanged(-1, getDisplayedChild());
        }
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        int old = getDisplayedChild();
        super.setDisplayedChild(whichChild);
        if (old != getDisplayedChild()) {
            pageChanged(old, getDisplayedChild());
        }
    }

    private void pageChanged(int old, int now) {
        if (onPageChangedListener == null) {
            return;
        }
        if (old >= 0 && old < getChildCount()) {
            onPageChangedListener.onUnselected((V) getChildAt(old), dataAt(old), old);
        }
        if (now >= 0 && now < getChildCount()) {
            onPageChangedListener.onSelected((V) getChildAt(now), dataAt(now), now);
        }
    }

    private E dataAt(int position) {
        List<E> data = factory == null ? null : factory.getData();
        return data != null && position < data.size() ? data.get(position) : null;
    }
}
