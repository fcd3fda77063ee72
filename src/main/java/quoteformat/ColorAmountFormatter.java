package quoteformat;

import com.fentalor.stock.utils.YXUtils;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.model.quote.data.SectorData;

/**
 * Texts and colours of quote values: change rates with their sign and the rise/fall colour of the
 * user's colour setting, a plate's leading stock, and signed amounts.
 */
public final class ColorAmountFormatter {

    private ColorAmountFormatter() {
    }

    private static QuoteData data(QuoteInfo quote) {
        return quote == null ? null : quote.getQuote_data();
    }

    private static String percent(QuoteData data) {
        return data == null ? "--" : (data.getRoc() > 0 ? "+" : "") + Utils.reBuildNum(2, data.getRoc()) + "%";
    }

    private static int color(QuoteData data) {
        return YXUtils.getPriceColorForChange(data == null ? 0 : data.getRoc());
    }

    /** The change rate, e.g. "+1.25%", "--" without data. */
    public static String formatChange(QuoteInfo quote) {
        return percent(data(quote));
    }

    public static int getChangeColor(QuoteInfo quote) {
        return color(data(quote));
    }

    /** The leading stock of a plate's quote, or null. */
    public static QuoteInfo getLeadingStock(QuoteInfo plate) {
        QuoteData data = data(plate);
        SectorData sector = data == null ? null : data.getSectorData();
        return sector == null ? null : sector.getLeadStock();
    }

    public static String formatLeadingChangeRate(QuoteInfo lead) {
        return percent(data(lead));
    }

    public static int getLeadingChangeRateColor(QuoteInfo lead) {
        return color(data(lead));
    }

    public static String getLeadingStockName(QuoteInfo lead) {
        return lead == null || lead.getStock() == null || lead.getStock().getName() == null ? "--" : lead.getStock().getName();
    }

    /** The rise (positive), fall (negative) or flat colour of a value. */
    public static int colorOf(Number value) {
        return YXUtils.getPriceColorForChange(value == null ? 0 : value.doubleValue());
    }

    /**
     * A signed amount with the decimals given; with withUnit large values are shortened to K, M
     * or B, e.g. format(1234567, 2, true) gives "+1.23M".
     */
    public static String format(double value, int decimals, boolean withUnit) {
        String unit = "";
        double shown = value;
        if (withUnit) {
            double abs = Math.abs(value);
            if (abs >= 1e9) {
                shown = value / 1e9;
                unit = "B";
            } else if (abs >= 1e6) {
                shown = value / 1e6;
                unit = "M";
            } else if (abs >= 1e3) {
                shown = value / 1e3;
                unit = "K";
            }
        }
        return (value > 0 ? "+" : "") + Utils.reBuildNum(decimals, shown) + unit;
    }
}
