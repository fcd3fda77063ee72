package com.yx.basic.common;

import android.net.Uri;

import com.yx.basic.DomainManager;
import com.yx.basic.bean.KeyValue;

/**
 * Base URLs of the quote, trade and web-page domains, and web page URLs built on the last.
 */
public final class HttpDomainPath {

    public static final String DOMAIN_QUOTE = "quote_center";
    public static final String DOMAIN_TRADE = "trade_center";
    public static final String DOMAIN_H5 = "h5";

    private HttpDomainPath() {
    }

    public static String getHzDomainUrl() {
        return DomainManager.getBaseUrl(DOMAIN_QUOTE);
    }

    public static String getJyDomainUrl() {
        return DomainManager.getBaseUrl(DOMAIN_TRADE);
    }

    public static String getH5DomainUrl() {
        return DomainManager.getBaseUrl(DOMAIN_H5);
    }

    /**
     * The web page at path on the web domain, with the parameters appended as a query.
     */
    public static String buildWebUrl(String path, KeyValue... params) {
        String base = getH5DomainUrl();
        StringBuilder url = new StringBuilder(base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
        url.append(path.startsWith("/") ? path : "/" + path);
        for (KeyValue param : params) {
            url.append(url.indexOf("?") < 0 ? '?' : '&')
                    .append(Uri.encode(param.key)).append('=').append(Uri.encode(param.value));
        }
        return url.toString();
    }
}
