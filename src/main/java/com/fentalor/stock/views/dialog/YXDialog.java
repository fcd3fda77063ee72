/*
 * Builds dialogs through a fluent Builder that records every setting and applies them all in
 * build(): it sets cancelability, makes the window background transparent, then either inflates
 * the caller's layout as it is or inflates the standard yx_dialog layout and fills it in
 * fillFrame. Window size and place come last, so they apply to both kinds. Buttons go through
 * finish(), and show() is build() followed by show.
 */
package com.fentalor.stock.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

/**
 * The app's dialog. Either a layout of the caller's own (layout(int)), or the standard frame:
 * icon, title, subtitle, content, an optional list (adapter) or custom view (customMode), tips, a
 * close button, and confirm/cancel buttons. Each button dismisses the dialog, then runs its action;
 * an empty cancel text hides the cancel button.
 */
public class YXDialog extends Dialog {

    /**
     * Fills the custom view of a customMode dialog once it is inflated.
     */
    public interface Customizer {
        void customize(YXDialog dialog, View customView);
    }

    /**
     * Assigned in fillFrame, before the builder hands the dialog out.
     */
    private TextView contentView;

    /**
     * Only the Builder makes dialogs, always with the YXDialog style.
     */
    private YXDialog(Activity activity) {
        super(activity, R.style.YXDialog);
    }

    public static Builder newBuilder(Activity activity) {
        return new Builder(activity);
    }

    /** A view of the dialog's layout (the title is R.id.tv_title); the caller asks only for ids it has. */
    @Override
    @androidx.annotation.NonNull
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * The same lookup as findViewById, for callers that want a plain View.
     */
    public View getView(int id) {
        return findViewById(id);
    }

    /**
     * The content text of the standard frame (null for a dialog with a layout of its own).
     */
    public TextView getContent() {
        return contentView;
    }

    public static class Builder {
        private final Activity activity;
        /**
         * 0, the default, selects the standard frame; any other value is inflated instead, and the
         * frame settings below then have no effect.
         */
        private int layoutRes;
        private CharSequence title;
        private CharSequence subtitle;
        private CharSequence content;
        private CharSequence message;
        private CharSequence tips;
        private CharSequence confirmText;
        private CharSequence cancelText;
        private Runnable onConfirm;
        private Runnable onCancel;
        /**
         * 0 means no icon is set.
         */
        private int iconRes;
        private boolean cancelable = true;
        private boolean closable;
        private int contentGravity = Gravity.CENTER;
        private int gravity = Gravity.CENTER;
        private boolean gridMode;
        private RecyclerView.Adapter<?> adapter;
        private int height;
        private float offsetRatio;
        /**
         * customMode with a non-zero customLayout inflates that layout into the frame; customMode
         * alone only lets message show.
         */
        private boolean customMode;
        private int customLayout;
        private Customizer customizer;

        /**
         * Package-private: outside the package, dialogs start from newBuilder.
         */
        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder layout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder subtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * The hint line of a customMode dialog, above its custom view.
         */
        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder tips(CharSequence tips) {
            this.tips = tips;
            return this;
        }

        public Builder confirmText(CharSequence confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder cancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder onConfirm(Runnable onConfirm) {
            this.onConfirm = onConfirm;
            return this;
        }

        public Builder onCancel(Runnable onCancel) {
            this.onCancel = onCancel;
            return this;
        }

        public Builder icon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Whether back and a touch outside close the dialog.
         */
        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Shows a close button in the corner; it works as cancel.
         */
        public Builder closable(boolean closable) {
            this.closable = closable;
            return this;
        }

        public Builder contentGravity(int contentGravity) {
            this.contentGravity = contentGravity;
            return this;
        }

        /**
         * Where the window sits on the screen (Gravity).
         */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Buttons stacked one per row, and the list (adapter) laid out as a three-column grid.
         */
        public Builder gridMode(boolean gridMode) {
            this.gridMode = gridMode;
            return this;
        }

        public Builder adapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * Height of the list in pixels (0 = as tall as its rows).
         */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * Vertical offset of the window, as a fraction of the screen height.
         */
        public Builder offsetRatio(float offsetRatio) {
            this.offsetRatio = offsetRatio;
            return this;
        }

        public Builder customMode(boolean customMode) {
            this.customMode = customMode;
            return this;
        }

        public Builder customLayout(int customLayout) {
            this.customLayout = customLayout;
            return this;
        }

        public Builder customizer(Customizer customizer) {
            this.customizer = customizer;
            return this;
        }

        public YXDialog build() {
            YXDialog dialog = new YXDialog(activity);
            // Back and an outside touch follow the same flag.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            Window window = dialog.getWindow();
            // A transparent window background so only the layout's own shape shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (layoutRes != 0) {
                dialog.setContentView(layoutRes);
            } else {
                dialog.setContentView(R.layout.yx_dialog);
                fillFrame(dialog);
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
            // Only the standard frame gets a fixed width, 4/5 of the screen: 864 px on a 1080 px
            // screen; a caller's layout keeps the window's own width.
            if (layoutRes == 0) {
                lp.width = screenWidth * 4 / 5;
            }
            lp.gravity = gravity;
            // offsetRatio 0.1 on a 2000 px tall screen gives lp.y = 200 pixels.
            lp.y = (int) (offsetRatio * screenHeight);
            window.setAttributes(lp);
            return dialog;
        }

        public YXDialog show() {
            YXDialog dialog = build();
            dialog.show();
            return dialog;
        }

        /**
         * Each optional text view goes through setText, so it shows only with non-empty text and
         * unset parts take no room.
         */
        private void fillFrame(YXDialog dialog) {
            ImageView icon = dialog.findViewById(R.id.yx_dialog_icon);
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
                icon.setVisibility(View.VISIBLE);
            }
            setText(dialog.findViewById(R.id.tv_title), title);
            setText(dialog.findViewById(R.id.yx_dialog_subtitle), subtitle);
            // message shows only in customMode; outside it the line stays hidden even when set.
            setText(dialog.findViewById(R.id.yx_dialog_message), customMode ? message : null);
            setText(dialog.findViewById(R.id.yx_dialog_tips), tips);
            dialog.contentView = dialog.findViewById(R.id.yx_dialog_content);
            setText(dialog.contentView, content);
            // contentGravity aligns the text inside the content view, separate from where the
            // window sits.
            dialog.contentView.setGravity(contentGravity);

            if (adapter != null) {
                RecyclerView list = dialog.findViewById(R.id.yx_dialog_list);
                // Grid mode lays the list out in three columns, e.g. 7 items make rows of 3, 3 and
                // 1.
                list.setLayoutManager(gridMode ? new GridLayoutManager(activity, 3) : new LinearLayoutManager(activity));
                list.setAdapter(adapter);
                if (height > 0) {
                    // Only a positive height fixes the list's size; 0 leaves the layout's own
                    // height.
                    list.getLayoutParams().height = height;
                }
                list.setVisibility(View.VISIBLE);
            }
            if (customMode && customLayout != 0) {
                FrameLayout container = dialog.findViewById(R.id.yx_dialog_custom);
                // inflate with attach returns the container itself, so the customizer is handed
                // the newly inflated root as the container's first child.
                View custom = LayoutInflater.from(activity).inflate(customLayout, container, true);
                // The container is shown only when a custom layout was inflated into it.
                container.setVisibility(View.VISIBLE);
                if (customizer != null) {
                    customizer.customize(dialog, ((ViewGroup) custom).getChildAt(0));
                }
            }

            View close = dialog.findViewById(R.id.yx_dialog_close);
            // The close button acts like cancel: it dismisses and runs onCancel.
            close.setVisibility(closable ? View.VISIBLE : View.GONE);
            close.setOnClickListener(v -> finish(dialog, onCancel));

            LinearLayout buttons = dialog.findViewById(R.id.yx_dialog_buttons);
            // Grid mode stacks the buttons one per row.
            buttons.setOrientation(gridMode ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            TextView confirm = dialog.findViewById(R.id.yx_dialog_confirm);
            TextView cancel = dialog.findViewById(R.id.yx_dialog_cancel);
            // The confirm button is never hidden on its own here; with an empty confirmText it
            // keeps the layout's text.
            if (!TextUtils.isEmpty(confirmText)) {
                confirm.setText(confirmText);
            }
            confirm.setOnClickListener(v -> finish(dialog, onConfirm));
            if (TextUtils.isEmpty(cancelText)) {
                cancel.setVisibility(View.GONE);
            } else {
                cancel.setText(cancelText);
                // A hidden cancel button gets no listener.
                cancel.setOnClickListener(v -> finish(dialog, onCancel));
            }
            if (gridMode) {
                // Stacked buttons fill the row; weight 0 lets that width stand instead of being
                // shared out.
                for (TextView b : new TextView[]{confirm, cancel}) {
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) b.getLayoutParams();
                    p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    p.weight = 0;
                }
            }
            // A list dialog with neither button text drops the whole button row, the confirm
            // button included.
            if (adapter != null && TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText)) {
                buttons.setVisibility(View.GONE);
            }
        }

        /**
         * Null and empty text both hide the view.
         */
        private static void setText(TextView view, CharSequence text) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        /**
         * Dismisses first, then runs the action; a null action only closes the dialog.
         */
        private static void finish(YXDialog dialog, Runnable action) {
            dialog.dismiss();
            if (action != null) {
                action.run();
            }
        }
    }
}
