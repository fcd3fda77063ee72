/*
 * Keeps read news ids in an insertion-ordered set, loaded lazily from a comma-joined preference
 * string on first use and written back whole after each markRead. Every access is synchronized on
 * the one instance, so reads and writes share a single set under one lock.
 */
package newsread;

import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.yx.basic.utils.SharedPrefsUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Which news the user has opened, kept across starts (the latest 500 ids).
 */
public final class NewsReadStore {

    private static final String KEY = "key_news_read_ids";
    private static final int MAX = 500;
    private static final NewsReadStore INSTANCE = new NewsReadStore();

    private Set<String> readIds;

    private NewsReadStore() {
    }

    public static NewsReadStore getInstance() {
        return INSTANCE;
    }

    /**
     * The first call parses the saved string; empty pieces, from a saved "" or from stray commas,
     * are skipped.
     */
    private synchronized Set<String> ids() {
        if (readIds == null) {
            readIds = new LinkedHashSet<>();
            String saved = SharedPrefsUtils.getTools().getString(KEY, "");
            for (String id : saved.split(",")) {
                if (!id.isEmpty()) {
                    readIds.add(id);
                }
            }
        }
        return readIds;
    }

    public synchronized void markRead(NewsBean news) {
        if (news == null || news.getNewsId() == null) {
            return;
        }
        Set<String> ids = ids();
        // Removing and then adding moves a repeated id to the end, so the set stays ordered from
        // oldest to newest read.
        ids.remove(news.getNewsId());
        ids.add(news.getNewsId());
        // The oldest ids drop from the front: with 500 stored, a 501st new id evicts the first
        // one.
        while (ids.size() > MAX) {
            ids.remove(ids.iterator().next());
        }
        SharedPrefsUtils.getTools().saveString(KEY, String.join(",", ids));
    }

    public synchronized ReadState getReadState(NewsBean news) {
        return new ReadState(news != null && news.getNewsId() != null && ids().contains(news.getNewsId()));
    }

    /** Whether a news item was read. */
    public static final class ReadState {
        private final boolean read;

        ReadState(boolean read) {
            this.read = read;
        }

        public boolean isRead() {
            return read;
        }
    }
}
