package sharepanel;

import android.app.Activity;

import com.fentalor.stock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the share panel.
 */
public final class SharePopupBuilder {

    private SharePopupBuilder() {
    }

    public static class Builder {
        private final Activity activity;
        private final int maxItems;
        private final List<ShareItem> items = new ArrayList<>();
        private int columns = 4;
        private int rows = 1;
        private float ratio = 1f;
        private ShareItemListener listener;

        /** A panel of at most maxItems targets. */
        public Builder(Activity activity, int maxItems) {
            this.activity = activity;
            this.maxItems = maxItems;
        }

        public Builder setColumns(int columns) {
            this.columns = Math.max(1, columns);
            return this;
        }

        /** Rows of the grid; with the columns, they cap the targets shown. */
        public Builder setRows(int rows) {
            this.rows = Math.max(1, rows);
            return this;
        }

        /** Width to height of one cell of the grid. */
        public Builder setRatio(float ratio) {
            this.ratio = ratio > 0 ? ratio : 1f;
            return this;
        }

        public Builder setItemListener(ShareItemListener listener) {
            this.listener = listener;
            return this;
        }

        /** Adds the targets every panel has: copy the link, and share through other apps. */
        public Builder enableDefaults() {
            items.add(new ShareItem(ShareItem.KEY_COPY_LINK, activity.getString(R.string.share_copy_link)));
            items.add(new ShareItem(ShareItem.KEY_MORE, activity.getString(R.string.share_more)));
            return this;
        }

        public SharePopup build(boolean isDialogBgNone) {
            int count = Math.min(items.size(), Math.min(maxItems, columns * rows));
            return new SharePopup(activity, new ArrayList<>(items.subList(0, count)), columns, ratio, listener, isDialogBgNone);
        }
    }
}
