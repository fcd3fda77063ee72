package env;

import android.content.Context;

import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.log.YXLog;

/**
 * Sets the app up for the broker environment in use; rerun after every switch.
 */
public final class EnvInitializer {

    private EnvInitializer() {
    }

    public static void init(Context context) {
        YXLog.i("EnvInitializer", "env " + GlobalSettingManager.getEnvId() + " for " + context.getPackageName());
    }
}
