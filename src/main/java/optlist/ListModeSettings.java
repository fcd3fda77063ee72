package optlist;

import com.yx.basic.model.optstock.OptListAction;

/** The watch list's list mode (0, 1 or 2), kept in the user's settings. */
public final class ListModeSettings {
    private static final ListModeSettings INSTANCE = new ListModeSettings();

    private ListModeSettings() {
    }

    public static ListModeSettings getInstance() {
        return INSTANCE;
    }

    public int getListMode() {
        return OptListAction.getOptListMode();
    }

    public void setListMode(int mode) {
        OptListAction.saveOptListMode(mode);
    }
}
