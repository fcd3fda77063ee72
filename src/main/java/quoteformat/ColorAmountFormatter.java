package quoteformat;

import com.fentalor.stock.utils.YXUtils;

/** Colours and texts of quote amounts, in the user's rise/fall colours. */
public final class ColorAmountFormatter {

    private ColorAmountFormatter() {
    }

    /** The colour of a change of this sign (rise, fall or flat, as the user set rise/fall colours). */
    public static int colorOf(Number value) {
        return YXUtils.getPriceColorForChange(value == null ? 0 : value.doubleValue());
    }
}
