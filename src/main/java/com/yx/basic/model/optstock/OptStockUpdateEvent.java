package com.yx.basic.model.optstock;

/**
 * Posted on the RxBus when the watch list or its groups changed, so the lists reload.
 */
public class OptStockUpdateEvent {
}
