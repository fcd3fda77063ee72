package com.fentalor.stock.module.quote.stockquote.finance;

/**
 * The Text tab of an A-share's financial-report screen: the same three statements and period
 * picker as other markets'.
 */
public class AshareFinanceListFragment extends FinanceListFragment {
}
