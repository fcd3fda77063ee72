package com.yx.basic.common.feature;

/**
 * Decides which features this app build supports.
 */
public interface IFeatureStrategy {

    boolean isSupportFeature(Feature feature);

    /**
     * True when any of the features is supported.
     */
    default boolean isSupportFeaturesOr(Feature... features) {
        for (Feature feature : features) {
            if (isSupportFeature(feature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every one of the features is supported.
     */
    default boolean isSupportFeaturesAnd(Feature... features) {
        for (Feature feature : features) {
            if (!isSupportFeature(feature)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The language ("zh_CN", "zh_HK" or "en_US") that the first start picks by itself.
     */
    String getAutoSupportLanguage();

    /**
     * Whether HK quotes are paid per request, so no HK quote stream is kept open.
     */
    boolean isPayPreTimes();

    /** Security type3 values that stock search leaves out (none by default). */
    default java.util.List<Integer> getExcludeType3() {
        return new java.util.ArrayList<>();
    }

    /** The markets stock search looks in: those whose watch-list groups this build offers. */
    default java.util.List<String> getSearchMarket() {
        java.util.List<String> markets = new java.util.ArrayList<>();
        if (isSupportFeature(Feature.OPTIONAL_HK)) {
            markets.add("hk");
        }
        if (isSupportFeature(Feature.OPTIONAL_US)) {
            markets.add("us");
        }
        if (isSupportFeature(Feature.OPTIONAL_CN)) {
            markets.add("sh");
            markets.add("sz");
        }
        return markets;
    }

    /**
     * Whether the build offers condition orders of this type ("33", "43", ...) in the market. No
     * feature of this build names a condition type, so by default none is offered specially.
     */
    default boolean isSupportConditionOrder(String market, String type) {
        return false;
    }
}
