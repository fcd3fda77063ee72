package feature;

import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;

/**
 * Asks the app's feature strategy whether a feature is on; with no strategy put yet, none is.
 */
public final class FeatureSwitch {

    private FeatureSwitch() {
    }

    public static boolean isEnabled(Feature feature) {
        IFeatureStrategy strategy = SingleManager.getFeatureStrategy();
        return strategy != null && strategy.isSupportFeature(feature);
    }

    public static boolean isAnyEnabled(Feature... features) {
        IFeatureStrategy strategy = SingleManager.getFeatureStrategy();
        return strategy != null && strategy.isSupportFeaturesOr(features);
    }
}
