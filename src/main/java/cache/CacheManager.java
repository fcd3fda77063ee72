package cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.yx.basic.base.BaseApplication;

/**
 * The app's local string cache (prefs file "cache_manager"). getString looks a text up by itself as
 * key and gives the text back unchanged when nothing is cached for it; clearCache wipes the cache.
 */
public final class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BaseApplication.get().getSharedPreferences("cache_manager", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        if (key == null) {
            return null;
        }
        return prefs().getString(key, key);
    }

    public void clearCache() {
        prefs().edit().clear().commit();
    }
}
