package com.fentalor.stock.utils;

import android.text.Html;

/**
 * Turns HTML text into styled text.
 */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }
}
