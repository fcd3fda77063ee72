/*
 * Shows a bubble-style dropdown that lists LimitItem choices and marks the current selection. The
 * constructor attaches the adapter, swaps the first existing divider for a thin one, and stores
 * the data and the preselected item. showAsDropDown measures the space below the anchor and either
 * drops the bubble under it with the arrow on top, or places it above with the arrow on the
 * bottom. Tapping a row records it as the selection, redraws, dismisses the popup, then reports
 * the position and item to the callback.
 */
package com.fentalor.stock.module.option;

import android.app.Activity;
import android.content.Context;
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
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration;
import com.yx.basic.utils.UIUtil;

import java.util.List;

public class OptionLimitPopup extends BasePopupWindow<Object> {
    private LimitAdapter adapter = new LimitAdapter();
    private OptionLimitPopup.LimitItem selectedItem;

    public OptionLimitPopup(Context context, List data, OptionLimitPopup.LimitItem selectedItem) {
        super(context);
        mRecyclerView.setAdapter(adapter);
        // A divider is replaced only when the base class already added one; if the count is zero,
        // the list gets no divider at all.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).colorResId(R.color.dividerColor).sizeResId(R.dimen.divider_height).margin(UIUtil.dip2px(2), UIUtil.dip2px(2)).build());
        }
        mBubbleLayout.setArrowDirection(ArrowDirection.TOP);
        mBubbleLayout.setArrowPosition(UIUtil.dip2px(24));
        this.selectedItem = selectedItem;
        mData = data;
    }

    @Override
    public void showAsDropDown(View anchor) {
        int[] position = new int[2];
        anchor.getLocationOnScreen(position);
        // Free space below is screen height minus navigation bar minus anchor height minus anchor
        // top. For example, 2000 - 100 - 50 - 1500 = 350 px, so a popup with a real height of 400
        // px goes above instead. The cast requires the anchor's context to be an Activity.
        if (UIUtil.getWindowScreenHeight(anchor.getContext()) - UIUtil.getNavigationBarHeight((Activity) anchor.getContext()) - anchor.getHeight() - position[1] > getRealHeight(anchor.getContext())) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
            // The x offset centres the popup (item width plus shadow on both sides) under the
            // anchor. For example, a 200 px anchor, a 120 px item and a 10 px shadow give (200 -
            // 140) / 2 = 30.
            super.showAsDropDown(anchor, (anchor.getWidth() - (getItemWidth(anchor.getContext()) + mBubbleLayout.getShadowSize() *2)) / 2, UIUtil.dip2px(2));
        } else {
            mBubbleLayout.setArrowDirection(ArrowDirection.BOTTOM_CENTER);
            // showAtLocation takes screen coordinates, so the anchor's x is added. The y value
            // puts the popup's bottom 2 dp above the anchor's top.
            super.showAtLocation(anchor, Gravity.NO_GRAVITY, position[0] + (anchor.getWidth() - (getItemWidth(anchor.getContext()) + mBubbleLayout.getShadowSize() *2)) / 2, position[1] - UIUtil.dip2px(2) - getRealHeight(anchor.getContext()));
        }
    }

    @Override
    protected int getItemWidth(Context context) {
        return UIUtil.dip2px(40);
    }

    @Override
    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(25);
    }

    public static class LimitItem {
        public String label;
        public int limit;
        public int type;

        public LimitItem(int limit, String label, int type) {
            this.limit = limit;
            this.label = label;
            this.type = type;
        }
    }

    class LimitAdapter extends RecyclerView.Adapter<LimitAdapter.LimitViewHolder> {
        @Override
        public LimitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_limit, parent, false);
            return new LimitViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OptionLimitPopup.LimitAdapter.LimitViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(OptionLimitPopup.LimitAdapter.LimitViewHolder holder, int position) {
            // Selection is compared by reference, so selectedItem must be the same instance as the
            // one held in the data list.
            holder.labelView.setSelected(selectedItem == mData.get(position));
            holder.labelView.setTextColor(ResourceUtils.getColor(selectedItem == mData.get(position) ? R.color.colorPrimary : R.color.dark_default_text_color));
            holder.labelView.setText(String.valueOf(((LimitItem) mData.get(position)).label));
            // The selection is updated and redrawn before dismiss. The callback runs last, after
            // the popup is already closed.
            holder.labelView.setOnClickListener(view -> {
                selectedItem = (LimitItem) mData.get(position);
                adapter.notifyDataSetChanged();
                dismiss();
                if (mCallback != null) {
                    mCallback.onSelected(position, (LimitItem) mData.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class LimitViewHolder extends RecyclerView.ViewHolder {
            TextView labelView;

            public LimitViewHolder(View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.option_limit);
            }
        }
    }
}
