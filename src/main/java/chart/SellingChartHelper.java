/*
 * Converts one server page of HK short-selling rows into chart points for the wrapped
 * EconomicView, one addOlder call for each setData.
 */
package chart;

import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.module.quote.view.economic.KLinePoint;

import java.util.ArrayList;
import java.util.List;

/** Puts pages of HK short selling (latest first) on their chart: the ratio, with the close. */
public class SellingChartHelper {

    private final EconomicView chart;

    public SellingChartHelper(EconomicView chart) {
        this.chart = chart;
    }

    public void setData(SellingRatioResponse response) {
        List<KLinePoint> older = new ArrayList<>();
        // With no response or no list, addOlder is still called, with an empty list.
        if (response != null && response.getList() != null) {
            for (SellingRatioResponse.Item item : response.getList()) {
                // Adding at index 0 flips the latest-first page, so rows for days 5, 4, 3 become
                // 3, 4, 5.
                older.add(0, new KLinePoint(item.date, item.ratio, item.close));
            }
        }
        chart.addOlder(older);
    }
}
