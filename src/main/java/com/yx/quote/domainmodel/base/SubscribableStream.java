package com.yx.quote.domainmodel.base;

/**
 * A stream whose later answers may come as pushes; with subscribing disabled a watch's re-reads
 * are plain requests.
 */
public abstract class SubscribableStream extends DomainModelStream {

    private boolean subscribeEnable = true;

    public boolean isSubscribeEnable() {
        return subscribeEnable;
    }

    public void setSubscribeEnable(boolean subscribeEnable) {
        this.subscribeEnable = subscribeEnable;
    }
}
