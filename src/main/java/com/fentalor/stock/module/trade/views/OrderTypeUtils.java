/*
 * Builds the list of order types an order screen offers for one market and trade side.
 * getDataWithStockMarket picks the HK, US or default set by the lower-cased market. It appends the
 * optional US session types and, when showAll is true, the condition types and the side-dependent
 * US smart types. Each OrderTypeBean pairs a type code, an optional condition subCode and a title
 * resolved from resources when the bean is made.
 */
package com.fentalor.stock.module.trade.views;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The order types each market offers, in the order the order screen lists them. */
public final class OrderTypeUtils {

    /**
     * SIDE_ANY counts as both buy and sell in getDataWithStockMarket.
     */
    public static final int SIDE_ANY = 0;
    public static final int SIDE_BUY = 1;
    public static final int SIDE_SELL = 2;

    private OrderTypeUtils() {
    }

    /**
     * One order type: code (e.g. "LMT"), the condition's subCode for conditional types, the code a
     * stock order is sent with (stockCode, the same as code) and its title.
     */
    public static class OrderTypeBean {
        public final String code;
        public final String subCode;
        public final String stockCode;
        public final String title;
        public final boolean isConditional;

        OrderTypeBean(String code, String subCode, int title, boolean isConditional) {
            this.code = code;
            this.subCode = subCode;
            this.stockCode = code;
            // The title string is looked up once, at construction, so it follows the language
            // active at that moment.
            this.title = ResourceUtils.getString(title);
            this.isConditional = isConditional;
        }

        public String getCode() {
            return code;
        }

        public String getSubCode() {
            return subCode;
        }

        public String getStockCode() {
            return stockCode;
        }

        public String getTitle() {
            return title;
        }

        public boolean isConditional() {
            return isConditional;
        }

        @Override
        public String toString() {
            // Example: a condition bean prints as OrderTypeBean(LMT/30), a plain one as
            // OrderTypeBean(LMT).
            return "OrderTypeBean(" + code + (subCode == null ? "" : "/" + subCode) + ")";
        }
    }

    /**
     * The market's order types for a side (SIDE_ANY, SIDE_BUY, SIDE_SELL): the plain types, the
     * after-market and overnight ones of US stocks when asked, and with showAll also the condition
     * and smart types.
     */
    public static List<OrderTypeBean> getDataWithStockMarket(String market, int side, boolean withAmo,
                                                             boolean withNight, boolean showAll) {
        // A null market is treated as HK, and Locale.ROOT keeps the lower-casing independent of
        // the device language. Any market other than hk and us, including usoption, gets the
        // default set.
        String m = market == null ? "hk" : market.toLowerCase(Locale.ROOT);
        List<OrderTypeBean> list = new ArrayList<>();
        // Only SIDE_SELL removes buy-only types and only SIDE_BUY removes sell-only ones, so
        // SIDE_ANY or any other value keeps both.
        boolean buy = side != SIDE_SELL;
        boolean sell = side != SIDE_BUY;
        switch (m) {
            case "hk":
                list.add(new OrderTypeBean("ELMT", null, R.string.order_type_enhanced_limit, false));
                list.add(new OrderTypeBean("LMT", null, R.string.order_type_limit, false));
                list.add(new OrderTypeBean("AL", null, R.string.order_type_at_auction_limit, false));
                list.add(new OrderTypeBean("AM", null, R.string.order_type_at_auction, false));
                list.add(new OrderTypeBean("SP", null, R.string.order_type_special_limit, false));
                list.add(new OrderTypeBean("ODD", null, R.string.order_type_odd_lot, false));
                // Several condition types share code LMT and differ only by subCode. Example: HK
                // with showAll gives 9 types for SIDE_BUY and 10 for SIDE_SELL, since the tp_sl
                // type is sell-only.
                if (showAll) {
                    list.add(new OrderTypeBean("LMT", "30", R.string.order_type_rises_to, true));
                    list.add(new OrderTypeBean("LMT", "31", R.string.order_type_falls_to, true));
                    list.add(new OrderTypeBean("LMT", "32", R.string.order_type_stop_chase, true));
                    if (sell) {
                        list.add(new OrderTypeBean("LMT", "33", R.string.order_type_tp_sl, true));
                    }
                }
                break;
            case "us":
                list.add(new OrderTypeBean("LMT", null, R.string.order_type_limit, false));
                list.add(new OrderTypeBean("MKT", null, R.string.order_type_market, false));
                // The after-market and overnight types are added only for US, and only when their
                // flags are set.
                if (withAmo) {
                    list.add(new OrderTypeBean("AMO", null, R.string.order_type_amo, false));
                }
                if (withNight) {
                    list.add(new OrderTypeBean("NIGHT_LMT", null, R.string.order_type_night_limit, false));
                }
                if (showAll) {
                    list.add(new OrderTypeBean("LMT", "40", R.string.order_type_rises_to, true));
                    list.add(new OrderTypeBean("LMT", "41", R.string.order_type_falls_to, true));
                    list.add(new OrderTypeBean("LMT", "42", R.string.order_type_stop_chase, true));
                    if (sell) {
                        list.add(new OrderTypeBean("LMT", "43", R.string.order_type_tp_sl, true));
                        // These smart types carry numeric codes and no subCode, with isConditional
                        // false, so isConditional alone does not separate them from the plain
                        // types.
                        list.add(new OrderTypeBean("13", null, R.string.order_type_trailing_stop, false));
                        list.add(new OrderTypeBean("1", null, R.string.order_type_take_profit_sell, false));
                        list.add(new OrderTypeBean("2", null, R.string.order_type_stop_loss_sell, false));
                        list.add(new OrderTypeBean("3", null, R.string.order_type_high_sell, false));
                        list.add(new OrderTypeBean("8", null, R.string.order_type_break_sell, false));
                    }
                    // Example: US with all three flags and SIDE_ANY gives 15 types: 4 plain, 3
                    // conditions, then 6 sell-only and 2 buy-only.
                    if (buy) {
                        list.add(new OrderTypeBean("4", null, R.string.order_type_low_buy, false));
                        list.add(new OrderTypeBean("11", null, R.string.order_type_break_buy, false));
                    }
                }
                break;
            default:
                // A shares, US options and crypto: limit and market orders.
                list.add(new OrderTypeBean("LMT", null, R.string.order_type_limit, false));
                list.add(new OrderTypeBean("MKT", null, R.string.order_type_market, false));
                break;
        }
        return list;
    }
}
