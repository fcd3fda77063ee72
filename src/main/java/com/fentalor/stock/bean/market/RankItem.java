package com.fentalor.stock.bean.market;

import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import quoteformat.ColorAmountFormatter;

/**
 * A stock row of a rank list (tag = the list's code), with its texts ready to show: the price at
 * the stock's decimals and the change rate, both in the rise/fall colour.
 */
public class RankItem extends MarketItem {
    public String market;
    public String code;
    public String name;
    public String price;
    public String changeRate;
    public int color;
    public Stock stock;
    public QuoteInfo quoteInfo;
    private final String tag;

    public RankItem(String tag, QuoteInfo quoteInfo) {
        this.tag = tag;
        this.quoteInfo = quoteInfo;
        this.stock = quoteInfo.getStock();
        this.market = stock.getMarket();
        this.code = stock.getCode();
        this.name = stock.getName();
        QuoteData data = quoteInfo.getQuote_data();
        this.price = data == null ? "--" : Utils.reBuildNum(quoteInfo.getPrice_base(), data.getNow());
        this.changeRate = ColorAmountFormatter.formatChange(quoteInfo);
        this.color = ColorAmountFormatter.getChangeColor(quoteInfo);
    }

    public String getTag() {
        return tag;
    }
}
