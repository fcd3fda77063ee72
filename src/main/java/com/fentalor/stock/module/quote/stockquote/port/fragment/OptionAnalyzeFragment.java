package com.fentalor.stock.module.quote.stockquote.port.fragment;

import com.yx.basic.base.BaseFragment;

/**
 * The analysis section of a US option on the quote tab. The stock page shows analysis as a tab
 * of its own and no analysis of options, so nothing asks for this one yet: it shows nothing.
 */
public class OptionAnalyzeFragment extends BaseFragment {
}
