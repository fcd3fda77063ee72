/*
 * Routes a throttled tap on a plate title row by the row's tag. CONCEPT_ALL and INDUSTRY_ALL open
 * HotPlateRankActivity for the "hs" market with the tag and title, and US_ALL opens the stock rank
 * list through the fragment. Any other tag does nothing.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;

import kotlin.Unit;

import com.fentalor.stock.bean.market.SectionTitle;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;

class PlateClickObserver extends NextObserver {
    final HSMarketFragment fragment;
    final SectionTitle plate;

    PlateClickObserver(HSMarketFragment fragment, SectionTitle plate) {
        this.fragment = fragment;
        this.plate = plate;
    }

    @Override
    public void onNext(Object o) {
        onNext((Unit) o);
    }

    public void onNext(Unit clickEvent) {
        String tag = this.plate.getTag();
        switch(tag) {
            case "CONCEPT_ALL":
                Intent intent = new Intent(((BaseFragment)this.fragment).mActivity, HotPlateRankActivity.class);
                intent.putExtra("market", "hs");
                intent.putExtra("platecode", this.plate.getTag());
                intent.putExtra("title", this.plate.getTitle());
                ((BaseFragment)this.fragment).mActivity.startActivity(intent);
                break;
            case "INDUSTRY_ALL":
                intent = new Intent(((BaseFragment)this.fragment).mActivity, HotPlateRankActivity.class);
                intent.putExtra("market", "hs");
                intent.putExtra("platecode", this.plate.getTag());
                intent.putExtra("title", this.plate.getTitle());
                ((BaseFragment)this.fragment).mActivity.startActivity(intent);
                break;
            // Opens the stock rank list with sort type 1 and the ascending flag false.
            case "US_ALL":
                HSMarketFragment.openPlateRank(this.fragment, this.plate, 1, false);
        }
    }
}
