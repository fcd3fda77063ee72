package ranking;

import com.fentalor.stock.bean.market.HKStockItem;
import com.fentalor.stock.module.quote.market.adapter.SortFields;

/**
 * The HK sort grid's codes: the rank stream's sort type of a grid code, and a row's value and
 * colour under it.
 */
public final class NewsReadStore {

    private NewsReadStore() {
    }

    /** The grid's codes are the rank stream's sort types. */
    public static int toSortIndex(int sortType) {
        return sortType;
    }

    public static String formatIndexValue(HKStockItem item, int sortType) {
        return SortFields.text(item, sortType);
    }

    public static int indexColor(HKStockItem item, int sortType) {
        return SortFields.color(item, sortType);
    }
}
