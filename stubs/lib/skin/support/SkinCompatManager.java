// Stand-in for skin-support's SkinCompatManager (the library is not served): keeps the skin's
// view inflaters and the name of the loaded skin; it restyles no views.
package skin.support;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import skin.support.app.SkinLayoutInflater;

public final class SkinCompatManager {

    private static SkinCompatManager instance;

    private final List<SkinLayoutInflater> inflaters = new ArrayList<>();
    private String skinName = "";

    private SkinCompatManager() {
    }

    public static synchronized SkinCompatManager init(Context context) {
        if (instance == null) {
            instance = new SkinCompatManager();
        }
        return instance;
    }

    /**
     * Skins the application's resources only; no activity hooks are installed.
     */
    public SkinCompatManager withoutActivity(Application application) {
        return this;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        inflaters.add(inflater);
        return this;
    }

    public SkinCompatManager loadSkin(String skinName) {
        this.skinName = skinName;
        return this;
    }
}
