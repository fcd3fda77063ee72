/*
 * Lists one row per bull/bear signal under a title chosen by setType, and stays hidden until
 * setData gets a non-empty list. Each setData first removes the previous rows, so a null or empty
 * response clears and hides the section.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.PbSignalResponse;

import java.util.Locale;

import quoteformat.ColorAmountFormatter;

/** Bull/bear signals: per underlying, which side's warrants/CBBCs took in more money today. */
public class BullAndBearView extends SectionView {

    public BullAndBearView(Context context) {
        this(context, null);
    }

    public BullAndBearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setType(String derivativeType) {
        // Only "cbbc" gives the CBBC title; any other type, null included, gives the warrant
        // title.
        titleTv.setText("cbbc".equals(derivativeType) ? R.string.cbbc_signals : R.string.warrant_signals);
    }

    public void setData(PbSignalResponse response) {
        rows.removeAllViews();
        if (response == null || response.getList() == null || response.getList().isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        for (PbSignalResponse.Signal signal : response.getList()) {
            // The market is upper-cased in English so the code suffix does not vary with the
            // device locale. The colour is colorOf +1 for bull and -1 for bear.
            addRow(String.format("%s %s.%s", signal.getName(), signal.getSymbol(), signal.getMarket().toUpperCase(Locale.ENGLISH)),
                    getResources().getString(signal.isBull() ? R.string.signal_bull : R.string.signal_bear),
                    ColorAmountFormatter.colorOf(signal.isBull() ? 1 : -1));
        }
    }
}
