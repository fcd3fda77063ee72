/*
 * Builds a full-screen popup in code: a backdrop FrameLayout that holds a bottom panel, made of a
 * grid of share cells over a Cancel row. The picked flag links each cell's click handler to the
 * dismiss listener. A pick reports onItemClick, and any other dismissal reports onCancel.
 */
package sharepanel;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;

import java.util.List;

/**
 * The share panel: a grid of share targets over a Cancel row at the bottom of the screen, on a
 * dimmed backdrop (none when built with isDialogBgNone). Picking an item closes the panel and tells
 * the listener; Cancel, the backdrop or back cancel it.
 */
public class SharePopup extends PopupWindow {

    /**
     * An ARGB colour: alpha 0x66 over black, a translucent dim.
     */
    private static final int BACKDROP = 0x66000000;

    private final ShareItemListener listener;
    /**
     * Set by a cell click just before dismiss, read by the dismiss listener, and cleared on each
     * showAtLocation.
     */
    private boolean picked;

    SharePopup(Activity activity, List<ShareItem> items, int columns, float ratio, ShareItemListener listener, boolean isDialogBgNone) {
        super(activity);
        this.listener = listener;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup with a background drawable closes on the back key, which then reaches
        // the dismiss listener as a cancel.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout backdrop = new FrameLayout(activity);
        backdrop.setBackgroundColor(isDialogBgNone ? Color.TRANSPARENT : BACKDROP);
        backdrop.setOnClickListener(v -> dismiss());

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Makes the panel take its own taps, so a tap between cells does not fall through to the
        // backdrop and dismiss.
        panel.setClickable(true);

        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        // Cells split the screen width evenly, e.g. 1080 px over 4 columns gives 270 px, and ratio
        // 1.5 gives a height of 180. The builder keeps columns at 1 or more.
        int cellWidth = activity.getResources().getDisplayMetrics().widthPixels / columns;
        int cellHeight = Math.round(cellWidth / ratio);
        for (ShareItem item : items) {
            TextView cell = text(activity, item.getLabel());
            cell.setTag(item.getKey());
            cell.setOnClickListener(v -> {
                // PopupWindow.dismiss calls the dismiss listener at once, so picked must be true
                // before that call, or onCancel would fire too.
                picked = true;
                dismiss();
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
            grid.addView(cell, new ViewGroup.LayoutParams(cellWidth, cellHeight));
        }
        panel.addView(grid);

        TextView cancel = text(activity, activity.getString(R.string.cancel));
        cancel.setTag(ShareItem.KEY_CANCEL);
        cancel.setOnClickListener(v -> dismiss());
        panel.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));

        backdrop.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(backdrop);
        // Only a dismissal that came from neither a cell nor a pick turns into onCancel.
        setOnDismissListener(() -> {
            if (!picked && listener != null) {
                listener.onCancel();
            }
        });
    }

    private static TextView text(Activity activity, String label) {
        TextView view = new TextView(activity);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return view;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Cleared on every show, so a popup shown again after a pick still reports a later cancel.
        picked = false;
        super.showAtLocation(parent, gravity, x, y);
    }
}
