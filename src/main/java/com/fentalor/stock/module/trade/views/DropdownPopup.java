/*
 * A PopupWindow that fills the space below its anchor with a dimmed layer holding a white
 * RecyclerView list. Subclasses attach the adapter to mRecyclerView and read rows from mData.
 * setData refills mData in place and tells that adapter to redraw. Tapping the dim area outside
 * the list dismisses the popup.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list dropped below its anchor, as wide as the anchor: subclasses set the adapter of
 * mRecyclerView over mData (which setData refills in place) and report a choice to mCallback.
 */
public class DropdownPopup extends PopupWindow {

    /** Told which row was chosen. */
    public interface Callback {
        void onSelect(int position, Object item);
    }

    protected final List<Object> mData = new ArrayList<>();
    protected final RecyclerView mRecyclerView;
    protected Callback mCallback;

    public DropdownPopup(Context context) {
        super(context);
        FrameLayout root = new FrameLayout(context);
        // A translucent black layer whose click listener dismisses the popup on any tap outside
        // the list.
        root.setBackgroundColor(0x66000000);
        root.setOnClickListener(v -> dismiss());
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setBackgroundColor(Color.WHITE);
        root.addView(mRecyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A full-size popup with a transparent background drawable, so the root's dim layer shows.
        // Outside touch and focus let touches outside and the back key dismiss it.
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setData(List<?> data) {
        // The list object stays the same, so an adapter holding mData sees the new rows. A null
        // list empties it.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
