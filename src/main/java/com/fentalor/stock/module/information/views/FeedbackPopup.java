/*
 * Shows a bubble-shaped popup where the user picks reasons for not wanting a news item and sends
 * them as feedback. bindReasons fills the shared items list with two fixed reasons plus up to
 * three reasons from the caller, and ReasonAdapter shows them as a two-column grid of check boxes.
 * Each toggle writes back into items and updates the header and button texts. Tapping the button
 * sends the checked texts through InformationLoader with a FeedbackObserver, then dismisses the
 * popup and notifies the ReasonListener. Call setNewsId and bindReasons before the user can
 * submit.
 */
package com.fentalor.stock.module.information.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.views.bubble.ArrowDirection;
import com.fentalor.stock.views.bubble.BubbleLayout;
import com.fentalor.stock.views.itemdivider.SpaceItemDecoration;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class FeedbackPopup extends PopupWindow {
    /**
     * Package-visible so FeedbackObserver can log under the same tag.
     */
    static String TAG = "FeedbackPopup";
    /**
     * Raw list of ReasonItem shared by the adapter, getSelectedReasons and getCheckedIndexes; an
     * adapter position is an index into it.
     */
    private List items = new ArrayList();

    private ReasonListener listener;
    private String newsId;
    private TextView causeText;
    private TextView feedbackText;
    private RecyclerView recyclerView;
    private ReasonAdapter adapter;

    private InformationLoader loader = new InformationLoader();
    protected BubbleLayout bubbleLayout;

    public FeedbackPopup(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_inverse_feedback, null);
        recyclerView = view.findViewById(R.id.recycler_view);
        bubbleLayout = view.findViewById(R.id.bubble_layout);
        causeText = view.findViewById(R.id.inverse_cause_tv);
        feedbackText = view.findViewById(R.id.inverse_feedback_tv);
        // One button serves both as the default action and as the confirm action after reasons are
        // checked; submitFeedback handles both cases.
        feedbackText.setOnClickListener(this::submitFeedback);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(UIUtil.dip2px(11.0F), false, 1));
        adapter = new ReasonAdapter();
        recyclerView.setAdapter(adapter);
        //设置弹窗的View
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches reach handleTouch as ACTION_OUTSIDE, where they dismiss the popup.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setAnimationStyle(android.R.style.Animation_Dialog);

        setTouchInterceptor(this::handleTouch);

        // The alpha is zero, so only the BubbleLayout draws a visible background.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }

    private void setDefaultTexts() {
        feedbackText.setText("不感兴趣");
        causeText.setText("选择理由，为您精准屏蔽");
    }

    /**
     * Returns true only for ACTION_OUTSIDE, after dismissing; every other event returns false and
     * is handled normally.
     */
    private boolean handleTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            //就dismiss吧
            dismiss();
            return true;
        }
        return false;

    }

    @Override
    public void dismiss() {
        // Assumes the popup was built with an Activity context, and restores the full window alpha
        // that showAsDropDown lowered to 0.25.
        Activity activity = (Activity) getContentView().getContext();
        UIUtil.setBackgroundAlpha(activity, 1f);
        super.dismiss();
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    /**
     * 去重，直接修改并返回传入的列表
     */
    public List distinct(List original) {
        // Order after de-duplication keeps the first occurrence in input order; the list must
        // support clear and addAll.
        HashSet set = new LinkedHashSet<>(original);
        // Clearing and refilling keeps the caller's list object, so for example a list [x, y, x]
        // passed in becomes [x, y].
        original.clear();
        original.addAll(set);
        return original;
    }

    public void setListener(ReasonListener listener) {
        this.listener = listener;

    }

    /**
     * popup click handler
     *
     */
    private void submitFeedback(View view) {
        // The reasons are read before dismissing so the checked state is captured.
        List reasons = getSelectedReasons();
        // The reply only drives FeedbackObserver's toast and log; the listener below is called
        // right away without waiting for it.
        loader.newsFeedback(newsId, reasons).subscribe(new FeedbackObserver(this));
        this.dismiss();

        if (listener != null)
            listener.onReasonSelected(newsId);
    }

    public List getSelectedReasons() {
        List reasons =  new ArrayList();
        for(int i=0; i < items.size(); i++) {
            ReasonItem item = (ReasonItem) items.get(i);
            if (ReasonItem.isChecked(item))
                reasons.add(ReasonItem.getText(item));
        }
        // When nothing is checked, the same text the button shows by default is sent as the only
        // reason, so the request never carries an empty list.
        if (reasons.isEmpty()) {
            reasons.add("不感兴趣");
        }
        return reasons;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // This override places the popup with showAtLocation, below or above the anchor depending
        // on the room left, after dimming the activity.
        Activity activity = (Activity) getContentView().getContext();
        UIUtil.setBackgroundAlpha(activity, 0.25f);

        //获取自身的长宽高
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup is measured with unspecified specs because it isn't shown yet, so this is its
        // natural content height.
        int popupHeight = getContentView().getMeasuredHeight();
        //获取锚点控件的位置信息
        int[] locations = new int[2];
        anchor.getLocationOnScreen(locations);
        int anchorLoc = locations[1];

        int screentH = UIUtil.getWindowScreenHeight(anchor.getContext());
        // The room below is the screen height minus a 48dp margin minus the anchor's top. For
        // example, with a 2000px screen, 48dp equal to 144px and an anchor top at 1500, 356px are
        // left, so a 400px popup goes above.
        if (screentH - UIUtil.dip2px(48.0F) - anchorLoc > popupHeight) {
            // 显示在下方
            bubbleLayout.setArrowDirection(ArrowDirection.TOP);
            bubbleLayout.setArrowPosition(UIUtil.getWindowScreenWidth(getContentView().getContext()) - UIUtil.dip2px(48.0F));
            // The popup sits 5dp below the anchor's bottom edge, with the arrow on top pointing up
            // at it.
            showAtLocation(anchor, Gravity.TOP, 0, locations[1] + anchor.getHeight() + UIUtil.dip2px(5.0F));
        } else {
            bubbleLayout.setArrowDirection(ArrowDirection.BOTTOM);
            bubbleLayout.setArrowPosition(UIUtil.getWindowScreenWidth(getContentView().getContext()) - UIUtil.dip2px(48.0F));
            // The popup's bottom ends 5dp above the anchor's top, with the arrow pointing down at
            // it.
            showAtLocation(anchor,Gravity.TOP, 0, locations[1] - popupHeight - UIUtil.dip2px(5.0F));
        }


    }

    public Integer[] getCheckedIndexes() {
        List checked = new ArrayList();
        for(int i=0; i < items.size(); i++) {
            ReasonItem item = (ReasonItem) items.get(i);
            if (ReasonItem.isChecked(item))
                checked.add(i);
        }
        return ((Integer[])checked.toArray(new Integer[0]));
    }

    /**
     * A null list leaves the current items and texts untouched; otherwise the list is
     * de-duplicated in place and the items are rebuilt, all unchecked.
     */
    public void bindReasons(List reasons) {
        if(reasons != null) {
            List realistic = distinct(reasons);
            this.items.clear();
            this.items.add(new ReasonItem(false, "看过了"));
            this.items.add(new ReasonItem(false, "内容质量差"));

            // 取前三个reasons add to items
            int index = 0;
            // index counts visited entries, empty ones included, so only the first three distinct
            // entries are considered: [a, "", b, c] adds a and b and stops before c.
            for (Object reason: realistic) {
                index++;
                if (index >= 4) break;
                if (!TextUtils.isEmpty((String)reason)) {

                    // Entries that already start with either prefix are kept as they are; all
                    // others get the 不喜欢 prefix.
                    if (!((String)reason).startsWith("不喜欢") && !((String)reason).startsWith("不想看"))
                        reason = "不喜欢" + reason;

                    this.items.add(new ReasonItem(false, (String) reason));
                }
            }
            adapter.notifyDataSetChanged();
            // After a rebuild no reason is checked, so the header and button go back to their
            // default texts.
            setDefaultTexts();
        }
    }

    class ReasonAdapter extends RecyclerView.Adapter {
        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_inverse_feedback, parent, false);
            return new ReasonViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ReasonViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bindItem(ReasonViewHolder holder, int position) {
            holder.checkBox.setChecked(ReasonItem.isChecked((ReasonItem) items.get(position)));
            holder.checkBox.setText(ReasonItem.getText((ReasonItem) items.get(position)));
            // The listener captures the bound position, and each toggle updates that item and
            // refreshes the texts.
            holder.checkBox.setOnCheckedChangeListener((b,v)-> onItemChecked(position, b, v));
        }

        private void onItemChecked(int position, CompoundButton b, boolean checked) {
            ReasonItem.setChecked((ReasonItem) items.get(position), checked);
            // For example, with two reasons checked the button shows 确定 and the header shows
            // 已选择2个理由; unchecking every reason restores the defaults.
            Integer[] checkedIndexes = getCheckedIndexes();
            if (checkedIndexes.length > 0 ) {
                feedbackText.setText("确定");
                causeText.setText("已选择" + checkedIndexes.length + "个理由");
            } else {
                setDefaultTexts();
            }
        }

        class ReasonViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;

            public ReasonViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.inverse_cause_cb);
            }
        }
    }

    /**
     * Called from submitFeedback with the popup's news id, after the request is sent and the popup
     * is dismissed.
     */
    public interface ReasonListener {
        void onReasonSelected(String newsId);
    }

    /**
     * 反馈理由选项：是否选中及显示文本。
     */
    static class ReasonItem {
        private boolean checked;
        private String text;
        public ReasonItem(boolean checked, String text) {
            this.checked = checked;
            this.text = text;
        }

        static boolean isChecked(ReasonItem item) {
            return item.checked;
        }

        static String getText(ReasonItem item) {
            return item.text;
        }

        static void setChecked(ReasonItem item, boolean checked) {
            item.checked = checked;
        }
    };

}
