package feature;

import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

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

    /** A quote whose security has a chip distribution: a plain share of HK, US or the A-share markets. */
    public static boolean isChipSupported(QuoteInfo quoteInfo) {
        Stock stock = quoteInfo == null ? null : quoteInfo.getStock();
        return stock != null && stock.isStandStock() && (stock.isHKStock() || stock.isUSStock() || stock.isHSStock());
    }

    /** An intraday chart at full height: every security but warrants, CBBCs and options (a short chart). */
    public static boolean needsTallChart(QuoteInfo quoteInfo) {
        Stock stock = quoteInfo == null ? null : quoteInfo.getStock();
        return stock == null || stock.getType1() != Stock.TYPE1_WARRANT && stock.getType1() != Stock.TYPE1_OPTION;
    }

    /** Broker buy/sell figures: plain HK shares. */
    public static boolean supportsBroker(Stock stock) {
        return stock != null && stock.isHKStock() && stock.isStandStock();
    }

    /** Southbound (Stock Connect) holdings: plain HK shares. */
    public static boolean supportsGgtHold(Stock stock) {
        return stock != null && stock.isHKStock() && stock.isStandStock();
    }

    /** The HK short-selling ratio: HK shares and funds. */
    public static boolean supportsSellingRatio(Stock stock) {
        return stock != null && stock.isHKStock() && (stock.isStandStock() || stock.getType1() == Stock.TYPE1_FUND);
    }

    /** The US short-sale record: plain US shares. */
    public static boolean supportsUsSelling(Stock stock) {
        return stock != null && stock.isUSStock() && stock.isStandStock();
    }

    /** Company valuation (PE, PB, PS): plain shares of HK, US and the A-share markets. */
    public static boolean supportsValuation(Stock stock) {
        return stock != null && stock.isStandStock() && (stock.isHKStock() || stock.isUSStock() || stock.isHSStock());
    }
}
