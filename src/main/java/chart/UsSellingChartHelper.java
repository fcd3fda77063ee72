package chart;

import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.view.economic.KLinePoint;
import com.fentalor.stock.module.quote.view.economic.UsSellingEconomicView;

import java.util.ArrayList;
import java.util.List;

/** Puts pages of US short sales (latest first) on their chart: the ratio, with the shares sold short. */
public class UsSellingChartHelper {

    private final UsSellingEconomicView chart;

    public UsSellingChartHelper(UsSellingEconomicView chart) {
        this.chart = chart;
    }

    public void setData(SellingRatioResponse response) {
        List<KLinePoint> older = new ArrayList<>();
        if (response != null && response.getList() != null) {
            for (SellingRatioResponse.Item item : response.getList()) {
                older.add(0, new KLinePoint(item.date, item.ratio, item.shortVolume));
            }
        }
        chart.addOlder(older);
    }
}
