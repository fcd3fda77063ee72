package com.fentalor.stock.module.information.api.bean;

import android.text.TextUtils;

import com.yx.quote.domainmodel.model.Stock;

import java.util.List;
import java.util.Locale;

/**
 * One news item of a feed: id, recommending algorithm, title, tag, source, publish time (ms),
 * type (3 = pinned), images and the stocks it is about. The first related stock is the row's
 * stock chip; its change is kept in hundredths of a percent.
 */
public class NewsBean {

    private String newsId;
    private String algorithm;
    private String title;
    private String tag;
    private String source;
    private String content;
    private long publishTime;
    private int newsType;
    private List<String> imgList;
    private List<RelationStock> relationStocks;
    private String etfSinId;
    private boolean historyLine;

    public String getNewsId() {
        return newsId;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getSource() {
        return source;
    }

    public String getContent() {
        return content;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getNewsType() {
        return newsType;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public List<RelationStock> getRelationStocks() {
        return relationStocks;
    }

    private RelationStock firstStock() {
        return relationStocks == null || relationStocks.isEmpty() ? null : relationStocks.get(0);
    }

    public String getStockName() {
        RelationStock stock = firstStock();
        return stock == null ? null : stock.getName();
    }

    /** The change rate in percent, e.g. 1.23. */
    public double getStockChgValue() {
        RelationStock stock = firstStock();
        return stock == null ? 0 : stock.getChg() / 100.0;
    }

    /** The change rate as shown: signed, two decimals, with "%". */
    public String getStockChg() {
        if (firstStock() == null) {
            return "";
        }
        double value = getStockChgValue();
        return String.format(Locale.US, "%s%.2f%%", value > 0 ? "+" : "", value);
    }

    public Stock getStock() {
        RelationStock stock = firstStock();
        return stock == null ? null : Stock.newStock(stock.getMarket(), stock.getCode(), stock.getName());
    }

    /** An over-the-counter ETF: it has a fund id and no quote. */
    public boolean isOtcEtfStock() {
        return !TextUtils.isEmpty(etfSinId);
    }

    public String getETFSinId() {
        return etfSinId;
    }

    public boolean isHistoryLine() {
        return historyLine;
    }

    public void setHistoryLine(boolean historyLine) {
        this.historyLine = historyLine;
    }

    /** A stock a news item is about. */
    public static class RelationStock {
        private String market;
        private String code;
        private String name;
        private int chg;

        public String getMarket() {
            return market;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStockId() {
            return market + code;
        }

        public int getChg() {
            return chg;
        }

        public void setChg(int chg) {
            this.chg = chg;
        }

        public boolean isHKStock() {
            return "hk".equals(market);
        }
    }
}
