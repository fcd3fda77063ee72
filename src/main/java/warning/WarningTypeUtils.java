package warning;

import android.graphics.drawable.Drawable;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;

/**
 * Names, icons and units of the alert types, and the names of the notify frequencies.
 * Price types: 1 price above, 2 price below, 3 day rise above %, 4 day fall above %,
 * 5 volume above, 6 turnover above; pattern (form) types 11 to 18.
 */
public final class WarningTypeUtils {

    private WarningTypeUtils() {
    }

    public static boolean isFormType(int showType) {
        return showType >= 11 && showType <= 18;
    }

    public static String getTypeName(int showType) {
        String[] names = ResourceUtils.getStringArray(isFormType(showType) ? R.array.warning_form_types : R.array.warning_price_types);
        int index = isFormType(showType) ? showType - 11 : showType - 1;
        return index >= 0 && index < names.length ? names[index] : "--";
    }

    public static Drawable getTypeIcon(int showType) {
        return ResourceUtils.getDrawable(isFormType(showType) ? R.drawable.ic_warning_form
                : showType == 2 || showType == 4 ? R.drawable.ic_warning_fall : R.drawable.ic_warning_rise);
    }

    /** 1 once, 2 once a day, 3 every time. */
    public static String getFrequencyText(int notifyType) {
        String[] names = ResourceUtils.getStringArray(R.array.warning_frequencies);
        return notifyType >= 1 && notifyType <= names.length ? names[notifyType - 1] : "--";
    }

    /** The unit after a price alert's value. */
    public static String getUnitText(int showType) {
        switch (showType) {
            case 3:
            case 4:
                return "%";
            case 5:
                return ResourceUtils.getString(R.string.warning_unit_shares);
            default:
                return "";
        }
    }
}
