/*
 * RecyclerView adapter base whose item count is the size of mDataList and whose row creation and
 * binding are handed to onCreateView and onBindView. When a new row's itemView is a
 * SwipeMenuLayout, swiping is turned on only if mSwipeMode is 2 at that moment, so rows already
 * created keep their setting when the mode changes later.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over mDataList whose rows the subclass creates and binds; swipe mode 2 lets
 * rows slide open their menu (see SwipeMenuLayout).
 */
public abstract class BaseProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List mDataList = new ArrayList();
    protected int mSwipeMode;

    public BaseProfileAdapter(Context context) {
        mContext = context;
    }

    protected abstract RecyclerView.ViewHolder onCreateView(ViewGroup parent);

    protected abstract void onBindView(RecyclerView.ViewHolder holder, int position);

    public void setSwipeMode(int swipeMode) {
        mSwipeMode = swipeMode;
    }

    public void setDataList(List dataList) {
        // A null list becomes an empty one, so getItemCount never meets null. No change
        // notification is sent to the RecyclerView here.
        mDataList = dataList == null ? new ArrayList() : dataList;
    }

    public Object getItemPosition(int position) {
        // Returns the item itself, not a position. position must be within the list's size.
        return mDataList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = onCreateView(parent);
        if (holder.itemView instanceof com.fentalor.stock.views.SwipeMenuLayout) {
            ((com.fentalor.stock.views.SwipeMenuLayout) holder.itemView).setSwipeEnable(mSwipeMode == 2);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
