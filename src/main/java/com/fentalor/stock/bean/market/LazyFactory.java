package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.stream.bean.RankInfo;

/**
 * The A-share page's rise/fall overview, updated from the HS_ALL rank.
 */
public class LazyFactory extends Breadth {
    public LazyFactory(String market) {
        super(market);
    }

    public void update(RankInfo rankInfo) {
        count(rankInfo);
    }

    public String getUpdateTime() {
        return time();
    }
}
