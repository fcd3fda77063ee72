package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.utils.YXUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

/**
 * The quantity picker of an HK application: one row per selectable option (shares and amount),
 * the current one marked. An option whose cash need (cash mode "1": amount + booking fee;
 * financing "2": the least cash) is above the available cash is shown but cannot be picked.
 * It shows in a PopupWindow of its own.
 */
public class SubscribeQtyPopup {

    /** Told the option picked. */
    public interface OnChargeSelectedListener {
        void onChargeSelected(IpoInfo.QtyAndCharge charge);
    }

    private OnChargeSelectedListener listener;
    private final LinearLayout list;
    private final PopupWindow window;

    public SubscribeQtyPopup(Activity activity, IpoInfo ipoInfo, CaptitalAccountInfo accountInfo, IpoInfo.QtyAndCharge current,
                             double availableCash, String mode) {
        window = new PopupWindow(activity);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        ScrollView scroll = new ScrollView(activity);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = UIUtil.dip2px(14);
        list.setPadding(pad, pad, pad, pad);
        scroll.addView(list);
        window.setContentView(scroll);
        String unit = YXUtils.getCurrencyName(activity, ipoInfo.getMoneyType());
        for (IpoInfo.QtyAndCharge charge : ipoInfo.getQtyAndCharges()) {
            if (!charge.isSelectable()) {
                continue;
            }
            double need = "2".equals(mode) ? charge.getLeastCash() : charge.getApplied_amount() + ipoInfo.getBookingFee();
            boolean affordable = need <= availableCash;
            TextView row = new TextView(activity);
            row.setTextSize(15);
            row.setPadding(0, pad / 2, 0, pad / 2);
            row.setText(activity.getString(R.string.qty_option, Utils.addCommaForNumStr(0, charge.getShared_applied()),
                    Utils.addCommaForNumStr(2, charge.getApplied_amount()), unit));
            row.setSelected(current != null && current.getShared_applied() == charge.getShared_applied());
            row.setTextColor(activity.getResources().getColor(row.isSelected() ? R.color.colorPrimary
                    : affordable ? R.color.dark_default_text_color : R.color.textColorCancel));
            row.setEnabled(affordable);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChargeSelected(charge);
                }
                window.dismiss();
            });
            list.addView(row);
        }
    }

    /** Shows the picker in the parent's window at the gravity and offsets. */
    public void showAtLocation(android.view.View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void setOnChargeSelectedListener(OnChargeSelectedListener listener) {
        this.listener = listener;
    }

    /** The option rows, in order. */
    public LinearLayout getOptionList() {
        return list;
    }
}
