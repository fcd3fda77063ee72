package config;

/**
 * The quote engine's settings for this HK app (given to ConfigManager at start).
 */
public class HkQuoteConfig {
}
