package com.yx.quote.domainmodel.model.quote.data;

/**
 * One option (a call or a put) at a strike price of an option chain.
 */
public class OptionChainData {
}
