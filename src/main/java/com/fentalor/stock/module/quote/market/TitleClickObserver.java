/*
 * Routes a click on a section title by the section's tag. MAIN_ALL opens the fragment's rank list,
 * and INDUSTRY_ALL starts the hot plate rank screen with market, tag and title. MKTETF_ALL,
 * MONTHPLAN_ALL and DAILYFUNDING_ALL each open their own screen, and any other tag is ignored.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;

import kotlin.Unit;

import com.fentalor.stock.bean.market.SectionTitle;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;

class TitleClickObserver extends NextObserver {
    final HKMarketFragment fragment;
    final SectionTitle section;

    TitleClickObserver(HKMarketFragment fragment, SectionTitle section) {
        this.fragment = fragment;
        this.section = section;
    }

    @Override
    public void onNext(Object value) {
        onNext((Unit) value);
    }

    public void onNext(Unit value) {
        super.onNext(value);
        switch (section.getTag()) {
            case "MAIN_ALL":
                // Uses a fixed sort index of 1 with ascending false, whereas FilterClickObserver
                // passes the grid's current sort.
                HKMarketFragment.openRankListFor(fragment, section, 1, false);
                break;
            case "INDUSTRY_ALL":
                // The extras use the same keys as openRankList, with the section tag as plate
                // code.
                Intent intent = new Intent(fragment.mActivity, HotPlateRankActivity.class);
                intent.putExtra("market", "hk");
                intent.putExtra("platecode", section.getTag());
                intent.putExtra("title", section.getTitle());
                fragment.mActivity.startActivity(intent);
                break;
            case "MKTETF_ALL":
                HkEtfRankActivity.start(fragment.mActivity);
                break;
            case "MONTHPLAN_ALL":
                CommonWebViewActivity.start(fragment.mActivity, "",
                        HttpDomainPath.buildWebUrl("/webapp/market/monthly.html#/list"));
                break;
            case "DAILYFUNDING_ALL":
                DailyMarginStockActivity.start(fragment.mActivity, "hk");
                break;
            default:
                break;

        }
    }
}
