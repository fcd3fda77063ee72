/*
 * Turns a language code into a Locale, makes it the JVM default and writes it into the
 * application's Resources configuration, so later lookups use that language.
 */
package language;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import com.yx.basic.base.BaseApplication;

import java.util.Locale;

/**
 * Applies the app language ("zh_CN", "zh_HK", "en_US") to the process and the app's resources.
 */
public final class LanguageManager {

    private static final LanguageManager INSTANCE = new LanguageManager();

    private LanguageManager() {
    }

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public void setLanguage(String language) {
        // "zh_HK" splits into language "zh" and country "HK"; a code with no underscore, such as
        // "en", gives a Locale with only a language.
        String[] parts = language.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Resources resources = BaseApplication.get().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocales(new LocaleList(locale));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
