/*
 * Builds a feature strategy for tests that reads the given set on every query, so features added
 * to the set after the strategy is installed count at once; the language is always en_US and
 * isPayPreTimes is always false.
 */
package com.fentalor.stock;

import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;

import java.util.Set;

/**
 * A feature strategy for tests: exactly the features in the (changeable) set are supported.
 */
final class TestFeatures {

    private TestFeatures() {
    }

    static IFeatureStrategy of(Set<Feature> features) {
        return new IFeatureStrategy() {
            @Override
            public boolean isSupportFeature(Feature feature) {
                return features.contains(feature);
            }

            @Override
            public String getAutoSupportLanguage() {
                return "en_US";
            }

            @Override
            public boolean isPayPreTimes() {
                return false;
            }
        };
    }
}
