package com.fentalor.stock.module.quote.market;

/** The CBBC market overview: DerivativeBaseFragment for type "cbbc". */
public class MarketCbbcFragment extends DerivativeBaseFragment {

    @Override
    public String getDerivativeType() {
        return "cbbc";
    }
}
