package com.fentalor.stock.module.quote.stockquote.api.bean;

import com.fentalor.stock.utils.YXUtils;
import com.yx.basic.base.BaseApplication;

/**
 * Currency names of the statements' currency types: 0 yuan, 1 US dollar, 2 HK dollar.
 */
public final class CurrencyHelper {

    private CurrencyHelper() {
    }

    /** The name, or null for an unknown type. */
    public static String getCurrencyName(int currencyType) {
        if (currencyType < 0 || currencyType > 2) {
            return null;
        }
        return YXUtils.getCurrencyName(BaseApplication.get(), currencyType);
    }
}
