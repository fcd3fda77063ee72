package com.yx.quote.domainmodel.base;

/**
 * A stream that may be kept up to date after its first answer (re-read on the watch's timer);
 * with subscribe disabled a watch answers once.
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
