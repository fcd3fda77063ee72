package locale;

import android.content.res.Configuration;

import com.yx.basic.base.BaseApplication;

import java.util.Locale;

/**
 * The language the app shows now, as "zh_CN", "zh_HK" or "en_US" style codes.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        if (BaseApplication.get() != null) {
            Configuration config = BaseApplication.get().getResources().getConfiguration();
            if (!config.getLocales().isEmpty()) {
                locale = config.getLocales().get(0);
            }
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
