package com.fentalor.stock.module.quote.market;

import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.lang.ref.SoftReference;

/**
 * A cached intraday trend of a list row, with the time it was loaded.
 */
class TrendCacheRef extends SoftReference<TrendData> {
    private final long loadedAt = System.currentTimeMillis();

    TrendCacheRef(TrendData trend) {
        super(trend);
    }

    boolean isExpired(long maxAgeMs) {
        return System.currentTimeMillis() - loadedAt > maxAgeMs;
    }
}
