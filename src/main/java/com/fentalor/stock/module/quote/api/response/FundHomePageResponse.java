package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.utils.YXUtils;

import java.util.List;
import java.util.Locale;

/** The fund section of the search landing list. */
public class FundHomePageResponse {

    public NormalFundBean normalFund;

    public static class NormalFundBean {
        public String masterTitle;
        public List<DataBean> data;

        public static class DataBean {
            /** The row's place in the section (set when the list is built). */
            public int position;
            public String title;
            public String fundId;
            public String apyTypeName;
            public String typeDesc;
            /** The yield in percent. */
            public double profit;

            public CharSequence getProfit() {
                return String.format(Locale.ROOT, "%+.2f%%", profit);
            }

            public int getProfitColor() {
                return profit < 0 ? YXUtils.getPriceDownColor() : YXUtils.getPriceUpColor();
            }

            public String getTypeDesc() {
                return typeDesc;
            }
        }
    }
}
