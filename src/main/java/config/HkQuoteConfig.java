package config;

/**
 * The quote engine's settings for this HK app (given to ConfigManager at start): how often, in
 * seconds, a watch that names no period reads its quotes again.
 */
public class HkQuoteConfig {

    public static final int DEFAULT_WATCH_FREQ = 5;

    public int getWatchFreq() {
        return DEFAULT_WATCH_FREQ;
    }
}
