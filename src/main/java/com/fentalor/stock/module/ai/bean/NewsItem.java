package com.fentalor.stock.module.ai.bean;

/**
 * One AI trading note: its title, its content (HTML) and when it was published.
 */
public class NewsItem {
    private String news_title;
    private String news_content;
    private String publish_time;

    public String getNews_title() {
        return news_title;
    }

    public String getNews_content() {
        return news_content;
    }

    public String getPublish_time() {
        return publish_time;
    }
}
