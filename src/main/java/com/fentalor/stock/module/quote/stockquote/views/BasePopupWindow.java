package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.bubble.BubbleLayout;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A bubble popup holding a list: subclasses fill mData (initItemData, called from here) and set
 * the adapter of mRecyclerView; the size follows the item count, item height and width.
 * A choice goes to mCallback.
 */
public class BasePopupWindow<T> extends PopupWindow {

    /** Told which row was chosen. */
    public interface SelectListener<T> {
        void onSelected(int position, T item);
    }

    protected List<Object> mData = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected BubbleLayout mBubbleLayout;
    protected SelectListener<T> mCallback;

    public BasePopupWindow(Context context) {
        this(context, null);
    }

    public BasePopupWindow(Context context, SelectListener<T> callback) {
        super(context);
        mCallback = callback;
        FrameLayout root = new FrameLayout(context);
        mBubbleLayout = new BubbleLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mBubbleLayout.addView(mRecyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mBubbleLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        initItemData(context);
        setWidth(getItemWidth(context) + 2 * mBubbleLayout.getShadowSize());
        setHeight(getRealHeight(context));
    }

    public void setCallback(SelectListener<T> callback) {
        mCallback = callback;
    }

    /** Fills mData; called once from the constructor. */
    protected void initItemData(Context context) {
    }

    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(40);
    }

    protected int getItemWidth(Context context) {
        return UIUtil.dip2px(120);
    }

    /** The popup's height: all rows, the shadow on both sides and the arrow. */
    protected int getRealHeight(Context context) {
        return mData.size() * getItemHeight(context) + 2 * mBubbleLayout.getShadowSize() + mBubbleLayout.getArrowHeight();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    /** Sized to the rows held now (a subclass may fill mData after this constructor). */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        setHeight(getRealHeight(anchor.getContext()));
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setHeight(getRealHeight(parent.getContext()));
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
