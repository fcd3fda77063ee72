/*
 * Supplies the "warrant" derivative type to the shared derivative page.
 */
package com.fentalor.stock.module.quote.market;

public class MarketWarrantFragment extends DerivativeBaseFragment {
    @Override
    public String getDerivativeType() {
        return "warrant";
    }
}
