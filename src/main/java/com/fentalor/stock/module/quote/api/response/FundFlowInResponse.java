package com.fentalor.stock.module.quote.api.response;

/** The top net inflows. */
public class FundFlowInResponse extends FundFlowResponse {
}
