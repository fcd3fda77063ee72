package com.fentalor.stock.module.quote.market;

/**
 * An Activity that hosts a rank page (ListedFragment) and shows a loading state until the rank
 * first answers.
 */
public interface RankPageHost {
    void hideLoading();

    void onRankLoaded();
}
