/*
 * Shows a bubble-style popup list of filter strings in which the currently selected string is
 * drawn in the accent colour. Showing the popup dims the activity background to 0.6 and chooses
 * whether to open below or above the anchor from the space left under it; dismissing restores full
 * opacity. Tapping an item stores it as the selection, reports its position and value to the
 * callback, then closes the popup.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.BasePopupWindow;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.bubble.ArrowDirection;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * 界面功能: 成交筛选器
 */
public class FilterPopup extends BasePopupWindow<String> {
    private Context context;
    /**
     * Starts as the localized "all" label; highlighting uses equals against each item, so only an
     * item with exactly this text is marked.
     */
    private String selectedValue = ResourceUtils.getString(R.string.all_type);
    private FilterAdapter adapter;

    /**
     * mData is a raw List whose items are cast to String when bound and clicked; the height comes
     * from the base class's getRealHeight and the width is a fixed 100dp.
     */
    public FilterPopup(Context context, List mData, BasePopupWindow.SelectListener<String> mCallback) {
        super(context, mCallback);
        this.context = context;
        this.mData = mData;
        adapter = new FilterAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setScrollBarSize(0);
        mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
        setHeight(getRealHeight(context));
        setWidth(getItemWidth(context));
    }

    @Override
    public void dismiss() {
        // Restores the background dimmed in showAsDropDown; the cast requires the popup's context
        // to be an Activity.
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 1f);
        super.dismiss();
    }

    @Override
    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(40);
    }
    @Override
    protected int getItemWidth(Context context) {
        return UIUtil.dip2px(100);
    }

    /**
     * 按锚点下方剩余空间决定向下或向上弹出
     */
    @Override
    public void showAsDropDown(View anchor) {
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 0.6f);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Usable height is the screen height minus the navigation bar; e.g. 2000 - 120 = 1880, and
        // an anchor at y 1500 that is 80 tall leaves 300 below it, so a 400-tall popup opens
        // upward.
        int activityHeight = UIUtil.getWindowScreenHeight(anchor.getContext()) - UIUtil.getNavigationBarHeight(BaseApplication.getTopActivity());
        int yoff = location[1];
        int spaceBottom = activityHeight - yoff - anchor.getHeight();
        if (spaceBottom >= getRealHeight(anchor.getContext())) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
            super.showAsDropDown(anchor, 0, 0, Gravity.BOTTOM);
        } else {
            // The downward-pointing arrow is used only above API 23; older versions keep the top
            // arrow even when opening upward.
            if (Build.VERSION.SDK_INT > 23) {
                mBubbleLayout.setArrowDirection(ArrowDirection.BOTTOM_CENTER);
            } else {
                mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
            }
            // The upward placement is also shifted 15dp to the left.
            int xOff = -UIUtil.dip2px(15);
            super.showAsDropDown(anchor, xOff, 0, Gravity.TOP);
        }
        // Rebinding on every show applies any value passed to setSelectedValue since the last
        // show.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the value; the highlight changes at the next showAsDropDown or item click.
     */
    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public class FilterAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public FilterPopup.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_pop, parent, false);
            return new FilterPopup.ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.nameText.setTextColor(ResourceUtils.getColor(context,
                    !selectedValue.equals(mData.get(position)) ? R.color.dark_default_text_color : R.color.colorAccent));
            holder.nameText.setText((CharSequence) mData.get(position));
            // The position captured at bind time picks the value, and the callback runs before the
            // list refresh and dismissal.
            holder.itemView.setOnClickListener(v -> {
                selectedValue = (String) mData.get(position);
                if (mCallback != null) {
                    mCallback.onSelected(position, selectedValue);
                }
                adapter.notifyDataSetChanged();
                dismiss();
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.notice_name_tv);
        }
    }
}
