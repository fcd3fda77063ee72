package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.stream.bean.RankInfo;

/**
 * The HK page's rise/fall overview, updated from the HK_ALL rank.
 */
public class MarketOverview extends Breadth {
    public MarketOverview(String market) {
        super(market);
    }

    public void updateRankInfo(RankInfo rankInfo) {
        count(rankInfo);
    }

    public String getTime() {
        return time();
    }
}
