package com.yx.basic.model.optstock;

import com.yx.quote.domainmodel.base.DomainModelStream;

/**
 * Hears the watch list's quotes: the whole request-sourced answer, then one push-sourced
 * stream per quote that changed.
 */
public interface OnQuoteReceivedListener {
    void onQuoteReceived(DomainModelStream stream);
}
