package com.yx.quote.conduct.http.api.response;

import com.yx.quote.domainmodel.model.quote.data.KLineData;

import java.util.List;

/**
 * The K-line bars of one security (oldest first), as the quote service answers them.
 */
public class KLineResponse {

    public String market;
    public String code;
    public int type;
    public List<KLineData> list;

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    /** The bars, or null when the answer has none. */
    public List<KLineData> toKLineDatas() {
        return list == null || list.isEmpty() ? null : list;
    }
}
