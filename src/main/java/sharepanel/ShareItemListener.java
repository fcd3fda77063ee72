package sharepanel;

/**
 * Hears the share panel: an item was picked (the panel closes first), or the panel was cancelled.
 */
public interface ShareItemListener {
    void onItemClick(ShareItem item);

    void onCancel();
}
