/*
 * A plain data holder with public fields, one list per kind of result, each element a SearchItem
 * subtype. Nothing here fills the lists, so each starts null until set. The only logic is
 * SymbolBean's market check.
 */
package com.fentalor.stock.module.quote.search.api;

import java.util.List;

import searchitem.SearchItem;

/** The global search answer: one list per kind of result. */
public class SearchResponse {

    public List<SymbolBean> symbols;
    public List<StrategyBean> strategies;
    public List<OtcFundBean> otcFunds;
    public List<NewsBean> news;
    public List<LiveBean> lives;
    public List<PostBean> posts;
    public List<UserBean> users;
    public List<HelpBean> helps;
    public List<Question> questions;

    public static class SymbolBean implements SearchItem {
        public String name;
        public String symbol;
        public String market;
        /**
         * The watch-list flag, which SearchAllActivity sets when building rows and flips on a
         * heart tap.
         */
        public boolean isOpt;

        /** A US stock option (market "usoption"). */
        public boolean isUSStockOpt() {
            // Case-insensitive and null-safe: "USOPTION" counts as a US stock option, and a null
            // market does not.
            return "usoption".equalsIgnoreCase(market);
        }
    }

    public static class StrategyBean implements SearchItem {
        public String name;
        public String brief;
    }

    public static class OtcFundBean implements SearchItem {
        public String name;
        public String symbol;
        public boolean isOpt;
        public String otcFundName;
    }

    public static class NewsBean implements SearchItem {
        public String title;
        public String source;
        public long timestamp;
    }

    public static class LiveBean implements SearchItem {
        public String title;
        public String speakerName;
        public boolean authUser;
        public String dataStr;
        public String coverImg;
        public String speakerAvatar;
        /** 1 preview, 2 and 3 playing, 4 finished, 5 playback. */
        public int liveStatus;
        public String durationText;
    }

    public static class PostBean implements SearchItem {
        /** 5 is a post whose content is HTML. */
        public int postType;
        public String content;
        public String title;
        public String dataStr;
        public String creatorNick;
        public String creatorAvatar;
    }

    public static class UserBean implements SearchItem {
        public String nickname;
        public String avatar;
    }

    public static class HelpBean implements SearchItem {
        public String title;
        public String content;
    }

    public static class Question implements SearchItem {
        public String content;
    }
}
