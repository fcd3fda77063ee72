package config;

import android.content.res.Resources;

import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The features of this HK app: HK, US and A-share quotes, watch lists and trading, IPOs, funds,
 * the trade password with 2FA and biometrics, and three languages. Left out are the switches of
 * other brokers' builds: crypto accounts and coin transfers, organization-account login, token
 * apps, Stock Connect-only lists and the "hide"/"not editable" restrictions. HK quotes are
 * streamed, not paid per request.
 */
public class HkFeatureStrategy implements IFeatureStrategy {

    private static final Set<Feature> SUPPORTED = EnumSet.of(
            Feature.ACCOUNT_ADDACCT,
            Feature.ACCOUNT_MODIFY,
            Feature.ACCOUNT_PI,
            Feature.ACCOUNT_UNFREEZE,
            Feature.BMP_QUOTE_HK,
            Feature.COMPANY_RIGHTS_ISSUES,
            Feature.COMPANY_STOCK_DIVIDEND,
            Feature.CONDITION_GTDORDER,
            Feature.CURRENCY_EXCHANGE,
            Feature.DEPOSIT_ICON,
            Feature.INTO_STOCK_CN,
            Feature.INTO_STOCK_US,
            Feature.IPO_HK_CASH,
            Feature.IPO_HK_MARGIN,
            Feature.IPO_ICON_ENTRANCE,
            Feature.MARKETING_BANNER,
            Feature.MARKET_CN_INDEX,
            Feature.MARKET_HK_INDEX,
            Feature.MARKET_US,
            Feature.NEWS_FAST_CN,
            Feature.NEWS_FAST_HK,
            Feature.NEWS_FAST_US,
            Feature.OPTIONAL_CN,
            Feature.OPTIONAL_CUSTOM,
            Feature.OPTIONAL_FUND,
            Feature.OPTIONAL_HK,
            Feature.OPTIONAL_IMPORT,
            Feature.OPTIONAL_US,
            Feature.OPTION_ACCOUNT_OPEN,
            Feature.ORDER_COMMISSION,
            Feature.ORDER_DAYMARGIN_HK,
            Feature.ORDER_FACEFINGERPRINT,
            Feature.ORDER_MYBANKACCOUNT,
            Feature.ORDER_STATEMENT,
            Feature.ORDER_TIME_GTC_US,
            Feature.ORDER_TIME_GTD_ASHARE,
            Feature.ORDER_TIME_GTD_HK,
            Feature.ORDER_TRANSFERFUND,
            Feature.RISK_ASSESSMENT,
            Feature.SETTING_2FA,
            Feature.SETTING_ACCOUNT_FACEFINGERPRINT,
            Feature.SETTING_LANG_EN,
            Feature.SETTING_LANG_SIMPLE,
            Feature.SETTING_LOGIN_BIOMETRICLOGIN,
            Feature.SETTING_LOGIN_FACEFINGERPRINT,
            Feature.SETTING_LOGIN_MANAGEMENT,
            Feature.SETTING_LOGIN_PICTURE,
            Feature.SETTING_PASSWORD_ID_VERIFICATION,
            Feature.SMARTPICKS_ICON,
            Feature.SMARTPICKS_STOCKSCREENER,
            Feature.STOCK_BROKER_HOLD,
            Feature.TRADE_ACCOUNT_CN,
            Feature.TRADE_ACCOUNT_HK,
            Feature.TRADE_ACCOUNT_US,
            Feature.TRADE_FUND,
            Feature.WITHDRAW_ICON);

    @Override
    public boolean isSupportFeature(Feature feature) {
        return SUPPORTED.contains(feature);
    }

    /**
     * From the system language: simplified Chinese (mainland, Singapore or Hans script) gives
     * "zh_CN", other Chinese "zh_HK", anything else "en_US"; an unsupported pick falls back to
     * "zh_HK".
     */
    @Override
    public String getAutoSupportLanguage() {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        if ("zh".equals(locale.getLanguage())) {
            boolean simple = "Hans".equals(locale.getScript())
                    || "CN".equals(locale.getCountry()) || "SG".equals(locale.getCountry());
            return simple && isSupportFeature(Feature.SETTING_LANG_SIMPLE) ? "zh_CN" : "zh_HK";
        }
        return isSupportFeature(Feature.SETTING_LANG_EN) ? "en_US" : "zh_HK";
    }

    @Override
    public boolean isPayPreTimes() {
        return false;
    }
}
