package sharepanel;

/**
 * One target of the share panel: its key (what the listener switches on) and its label.
 */
public class ShareItem {

    public static final String KEY_COPY_LINK = "copy link";
    public static final String KEY_MORE = "more";
    /** Tag of the Cancel row of the panel. */
    public static final String KEY_CANCEL = "cancel";

    private final String key;
    private final String label;

    public ShareItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
