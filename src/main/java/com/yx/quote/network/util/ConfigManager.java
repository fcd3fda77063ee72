package com.yx.quote.network.util;

import config.HkQuoteConfig;

/**
 * Holds the quote settings the app gave at start.
 */
public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile HkQuoteConfig config;

    private ConfigManager() {
    }

    public static ConfigManager getsInstance() {
        return INSTANCE;
    }

    public void setConfig(HkQuoteConfig config) {
        this.config = config;
    }

    /** The settings given at start, or null before. */
    public HkQuoteConfig getConfig() {
        return config;
    }
}
