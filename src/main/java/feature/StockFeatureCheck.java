package feature;

import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

/**
 * Which quote features a stock has, and the user's state that they depend on.
 */
public final class StockFeatureCheck {

    private StockFeatureCheck() {
    }

    /**
     * A US index, such as ".DJI": US market, code starting with a dot.
     */
    public static boolean isUsIndex(Stock stock) {
        return stock != null && "us".equals(stock.getMarket())
                && stock.getCode() != null && stock.getCode().startsWith(".");
    }

    /**
     * The user's US option quote permission was taken away (kicked out of the "usoption" market).
     */
    public static boolean isUsoPermissionExpired() {
        return SingleManager.getUserInfo().isPermissionKickOut("usoption");
    }
}
