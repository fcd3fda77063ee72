package viewstyle;

import android.view.View;

import com.fentalor.stock.R;
import com.yx.basic.utils.SkinUtil;

/**
 * Gives a themed view the background of the current skin (day or night).
 */
public final class ViewStyler {

    private ViewStyler() {
    }

    public static void apply(View view) {
        if (view != null) {
            view.setBackgroundResource(SkinUtil.isSkinNightMode() ? R.color.market_bg_night : R.color.market_bg_day);
        }
    }
}
