package com.fentalor.stock.module.quote.market.adapter;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.RankItem;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.YXUtils;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import quoteformat.ColorAmountFormatter;

/**
 * The rank sort codes of the all-stocks sort grids (1 change rate, 2 change, 3 price, 4 volume,
 * 5 amount, 6 amplitude, 7 open, 8 high, 9 low): their labels, and a row's value and colour
 * under a code.
 */
public final class SortFields {
    /** The grid's cells; the last one holds the field picked in the sort popup. */
    public static final int[] GRID = {1, 2, 4, 5, 6, 3, 7, 8};
    /** The fields the sort popup offers for the last cell. */
    public static final int[] POPUP = {8, 9};

    private SortFields() {
    }

    public static String label(int code) {
        int[] names = {R.string.sort_roc, R.string.sort_change, R.string.sort_price, R.string.sort_volume,
                R.string.sort_amount, R.string.sort_amplitude, R.string.sort_open, R.string.sort_high, R.string.sort_low};
        return code >= 1 && code <= names.length ? ResourceUtils.getString(names[code - 1]) : "--";
    }

    public static String text(RankItem item, int code) {
        QuoteInfo quote = item.quoteInfo;
        QuoteData d = quote.getQuote_data();
        if (d == null) {
            return "--";
        }
        int base = quote.getPrice_base();
        switch (code) {
            case 1:
                return item.changeRate;
            case 2:
                return (d.getChange() > 0 ? "+" : "") + Utils.reBuildNum(base, d.getChange());
            case 3:
                return item.price;
            case 4:
                return ColorAmountFormatter.format(d.getVolume(), 2, true).replace("+", "");
            case 5:
                return ColorAmountFormatter.format(d.getAmount(), 2, true).replace("+", "");
            case 6:
                return Utils.reBuildNum(2, d.getAmplitude()) + "%";
            case 7:
                return Utils.reBuildNum(base, d.getOpen());
            case 8:
                return Utils.reBuildNum(base, d.getHigh());
            case 9:
                return Utils.reBuildNum(base, d.getLow());
            default:
                return "--";
        }
    }

    /** Price-like and change values take the rise/fall colour; sizes stay neutral. */
    public static int color(RankItem item, int code) {
        QuoteData d = item.quoteInfo.getQuote_data();
        if (d == null || code == 4 || code == 5 || code == 6) {
            return ResourceUtils.getColor(R.color.market_text_main);
        }
        double ref = code == 7 ? d.getOpen() - d.getPclose() : code == 8 ? d.getHigh() - d.getPclose()
                : code == 9 ? d.getLow() - d.getPclose() : d.getChange();
        return YXUtils.getPriceColorForChange(ref);
    }
}
