package com.fentalor.stock.module.quote.api.response;

/** The top net outflows. */
public class FundFlowOutResponse extends FundFlowResponse {
}
