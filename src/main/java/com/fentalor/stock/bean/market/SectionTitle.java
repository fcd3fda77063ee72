/*
 * A section-header row that keeps the list code and its market as given. getTitle turns the code
 * into display text each time it is called.
 */
package com.fentalor.stock.bean.market;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;

/**
 * The header of a rank section: its list code (tag) and market; the title is named by the code.
 */
public class SectionTitle extends MarketItem {
    private final String tag;
    private final String market;

    public SectionTitle(String tag, String market) {
        this.tag = tag;
        this.market = market;
    }

    public String getTag() {
        return tag;
    }

    public String getMarket() {
        return market;
    }

    /**
     * Looks up the string through ResourceUtils on every call, so the title follows the current
     * resources. For example, "HK_ALL" gives market_hk_all, while an unknown code such as "XYZ"
     * falls through to default and is shown as "XYZ". A null tag throws NullPointerException in
     * this String switch.
     */
    public String getTitle() {
        switch (tag) {
            case "MAIN_ALL":
                return ResourceUtils.getString(R.string.market_main_all);
            case "INDUSTRY_ALL":
                return ResourceUtils.getString(R.string.market_industry_all);
            case "CONCEPT_ALL":
                return ResourceUtils.getString(R.string.market_concept_all);
            case "HK_ALL":
                return ResourceUtils.getString(R.string.market_hk_all);
            case "HS_ALL":
                return ResourceUtils.getString(R.string.market_hs_all);
            case "CONNECT_ALL":
                return ResourceUtils.getString(R.string.hs_shares_all);
            case "MONTHPLAN_ALL":
                return ResourceUtils.getString(R.string.market_monthplan_all);
            case "MKTETF_ALL":
                return ResourceUtils.getString(R.string.hk_etf);
            case "DAILYFUNDING_ALL":
                return ResourceUtils.getString(R.string.intraday);
            default:
                return tag;
        }
    }
}
