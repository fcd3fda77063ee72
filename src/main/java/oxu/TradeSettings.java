package oxu;

import com.fentalor.stock.model.storage.sharedpreferences.SettingsStorage;

/**
 * The user's trade settings kept on this device.
 */
public final class TradeSettings {

    private static final String KEY_QUICK_ORDER_CONFIRM = "key_quick_order_confirm";

    private TradeSettings() {
    }

    /**
     * Whether a quick order asks for confirmation first (on unless turned off).
     */
    public static boolean isQuickOrderConfirmEnabled() {
        return SettingsStorage.getTools().getBoolean(KEY_QUICK_ORDER_CONFIRM, true);
    }

    public static void setQuickOrderConfirmEnabled(boolean enabled) {
        SettingsStorage.getTools().saveBoolean(KEY_QUICK_ORDER_CONFIRM, enabled);
    }
}
