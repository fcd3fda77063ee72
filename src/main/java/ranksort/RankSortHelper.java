package ranksort;

import com.fentalor.stock.bean.market.AllStockItem;
import com.fentalor.stock.module.quote.market.adapter.SortFields;

/**
 * The A-share sort grid's keys: the rank stream's sort type of a key, and a row's value and
 * colour under it.
 */
public final class RankSortHelper {

    private RankSortHelper() {
    }

    /** The grid's keys are the rank stream's sort types. */
    public static int toSortType(int key) {
        return key;
    }

    public static String getIndexText(AllStockItem item, int key) {
        return SortFields.text(item, key);
    }

    public static int getIndexColor(AllStockItem item, int key) {
        return SortFields.color(item, key);
    }
}
