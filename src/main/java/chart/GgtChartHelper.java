/*
 * Turns one server page of southbound holding rows into chart points and hands them to the wrapped
 * EconomicView, one addOlder call per setData.
 */
package chart;

import com.fentalor.stock.module.quote.api.response.GGTHoldRatioResponse;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.module.quote.view.economic.KLinePoint;

import java.util.ArrayList;
import java.util.List;

/** Puts pages of southbound holdings (latest first) on their chart: the holding ratio, with the close. */
public class GgtChartHelper {

    private final EconomicView chart;

    public GgtChartHelper(EconomicView chart) {
        this.chart = chart;
    }

    public void setData(GGTHoldRatioResponse response) {
        List<KLinePoint> older = new ArrayList<>();
        // A null response or a null list still reaches addOlder, with an empty list.
        if (response != null && response.getList() != null) {
            for (GGTHoldRatioResponse.Item item : response.getList()) {
                // Inserting each point at index 0 reverses the page, so rows dated D3, D2, D1 end
                // up as D1, D2, D3, oldest first.
                older.add(0, new KLinePoint(item.date, item.ratio, item.close));
            }
        }
        chart.addOlder(older);
    }
}
