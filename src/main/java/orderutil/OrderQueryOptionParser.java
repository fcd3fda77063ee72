package orderutil;

import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp;
import com.yx.basic.utils.DateUtil;

/**
 * Reads the server's order-query range setting: the number of months of order history that can
 * be queried back from the server's date.
 */
public final class OrderQueryOptionParser {

    private OrderQueryOptionParser() {
    }

    /**
     * The option for a date (yyyy-MM-dd) and range (months), or null when either is unusable.
     */
    public static OrderQueryOptionResp parse(String date, String range) {
        if (DateUtil.generateDate(date, "yyyy-MM-dd") == null || range == null) {
            return null;
        }
        try {
            int months = Integer.parseInt(range.trim());
            return months > 0 ? new OrderQueryOptionResp(months) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
