package quoteformat;

import com.fentalor.stock.module.quote.stockquote.api.bean.StockWarrant;
import com.fentalor.stock.utils.YXUtils;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.model.quote.data.SectorData;
import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.model.secu.SecuID;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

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
        return data == null ? EMPTY : Utils.reBuildNumWidthSign(2, data.getRoc()) + "%";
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

    /** An amount with the decimals given and a unit (万, 亿), with "+" before a positive one when sign is set. */
    public static String format(double value, int digits, boolean sign) {
        double abs = Math.abs(value);
        String unit = "";
        double shown = value;
        if (abs >= 1e8) {
            shown = value / 1e8;
            unit = "亿";
        } else if (abs >= 1e4) {
            shown = value / 1e4;
            unit = "万";
        }
        return (sign ? Utils.reBuildNumWidthSign(digits, shown) : Utils.reBuildNum(digits, shown)) + unit;
    }


    public static final String EMPTY = "--";

    private static StockData terms(QuoteInfo q) {
        QuoteData d = data(q);
        return d == null ? null : d.getWarrantData();
    }

    /** The last price with the quote's decimals, e.g. 408.000. */
    public static String formatPrice(QuoteInfo q) {
        QuoteData d = data(q);
        return d == null ? EMPTY : Utils.reBuildNum(q.getPrice_base(), d.getNow());
    }

    /** The change amount with its sign, e.g. +8.000. */
    public static String formatRiseAmount(QuoteInfo q) {
        QuoteData d = data(q);
        return d == null ? EMPTY : Utils.reBuildNumWidthSign(q.getPrice_base(), d.getChange());
    }

    /** The change amount and rate, e.g. "+8.000 +2.00%". */
    public static String getChangeText(QuoteInfo q) {
        return data(q) == null ? EMPTY : formatRiseAmount(q) + " " + formatChange(q);
    }

    /** The colour of the price and change amount: rise, fall or flat by the change. */
    public static int getRiseColor(QuoteInfo q) {
        QuoteData d = data(q);
        return YXUtils.getPriceColorForChange(d == null ? 0 : d.getChange());
    }

    /** An amount with two decimals and a unit: 12.35万, 1.20亿, or as it is below ten thousand. */
    public static String format(double value) {
        return format(value, 2, false);
    }

    /** A count or amount with units (see format); null shows "--". */
    public static String formatAmount(Number value) {
        return value == null ? EMPTY : format(value.doubleValue());
    }

    // ---- warrant terms ----

    /** The underlying's name (its code when the name is unknown). */
    public static String getNameControlText(QuoteInfo q) {
        QuoteInfo underlying = underlying(q);
        if (underlying == null || underlying.getStock() == null) {
            return EMPTY;
        }
        String name = underlying.getStock().getName();
        return name == null || name.isEmpty() ? underlying.getStock().getCode() : name;
    }

    private static QuoteInfo underlying(QuoteInfo q) {
        StockData terms = terms(q);
        return terms == null ? null : terms.getRelative_stock_data();
    }

    /** The underlying security, or null. */
    public static SecuID getUnderlyingSecuId(QuoteInfo q) {
        QuoteInfo underlying = underlying(q);
        return underlying == null ? null : underlying.getStock();
    }

    /** The shares of a lot. */
    public static String getCountPerHandText(QuoteInfo q) {
        QuoteData d = data(q);
        return d == null || d.getLot_size() <= 0 ? EMPTY : String.valueOf(d.getLot_size());
    }

    /** The strike (or call) price with the quote's decimals. */
    public static String getPriceRulerText(QuoteInfo q) {
        StockData terms = terms(q);
        return terms == null ? EMPTY : Utils.reBuildNum(q.getPrice_base(), terms.getStrike_price());
    }

    /** The conversion ratio: warrants per underlying share. */
    public static String getRateExchangeText(QuoteInfo q) {
        StockData terms = terms(q);
        return terms == null ? EMPTY : Utils.reBuildNum(2, terms.getConversion_ratio());
    }

    /** The expiry date, yyyy-MM-dd. */
    public static String getDeadlineText(QuoteInfo q) {
        LocalDate maturity = maturity(q);
        return maturity == null ? EMPTY : maturity.toString();
    }

    /** The last trading day: four trading days (weekdays) before expiry, yyyy-MM-dd. */
    public static String getDateLastText(QuoteInfo q) {
        LocalDate day = maturity(q);
        if (day == null) {
            return EMPTY;
        }
        for (int n = 0; n < 4; ) {
            day = day.minusDays(1);
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                n++;
            }
        }
        return day.toString();
    }

    private static LocalDate maturity(QuoteInfo q) {
        StockData terms = terms(q);
        if (terms == null || terms.getMaturity_date() == null || terms.getMaturity_date().length() != 8) {
            return null;
        }
        return LocalDate.parse(terms.getMaturity_date(), DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** The listing date, yyyy-MM-dd. */
    public static String getDateComeText(StockWarrant w) {
        String date = w == null ? null : w.getListing_date();
        return date == null || date.length() != 8 ? EMPTY
                : LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE).toString();
    }

    /** The share of the issue held outside the issuer, in percent. */
    public static String getSubPlusText(StockWarrant w) {
        return w == null ? EMPTY : Utils.reBuildNum(2, w.getOutstanding_ratio()) + "%";
    }

    /** The issue size with units. */
    public static String getNumPublishText(StockWarrant w) {
        return w == null ? EMPTY : format(w.getIssue_size());
    }
}
