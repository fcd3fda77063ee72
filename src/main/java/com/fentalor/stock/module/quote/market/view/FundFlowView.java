/*
 * Lists each underlying's net inflow from a fund flow response as a row holding the name and code,
 * the signed amount, its share of a caller-given maximum, and a colour from ColorAmountFormatter.
 * setType only picks one of four titles from the derivative type and the direction. updateFundFlow
 * rebuilds all rows on each call.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.yx.basic.utils.Utils;

import java.util.Locale;

import quoteformat.ColorAmountFormatter;

/** The underlyings whose warrants/CBBCs took in ("inflow") or gave out ("outflow") the most today. */
public class FundFlowView extends SectionView {

    public FundFlowView(Context context) {
        this(context, null);
    }

    public FundFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(String derivativeType, String direction) {
        // Any type other than "cbbc" falls to the warrant titles, and any direction other than
        // "outflow" falls to the inflow titles.
        boolean cbbc = "cbbc".equals(derivativeType);
        titleTv.setText("outflow".equals(direction)
                ? (cbbc ? R.string.cbbc_fund_out : R.string.warrant_fund_out)
                : (cbbc ? R.string.cbbc_fund_in : R.string.warrant_fund_in));
    }

    /** One row per underlying, with its net flow as a share of max (the largest absolute flow). */
    public void updateFundFlow(FundFlowResponse response, double max) {
        rows.removeAllViews();
        if (response == null || response.getList() == null || response.getList().isEmpty()) {
            // Unlike the hidden sections, an empty response keeps this view shown, with a single
            // "no data" row.
            addRow(getResources().getString(R.string.no_data), "", 0);
            return;
        }
        for (FundFlowResponse.FundFlowListBean bean : response.getList()) {
            FundFlowResponse.Asset asset = bean.getAsset();
            double flow = asset.getNetInflow();
            // The share uses the absolute flow, so max 200 and flow -50 give 25%. A max of 0 or
            // below gives "--" and avoids dividing by zero.
            String share = max > 0 ? Utils.reBuildNum(0, Math.abs(flow) * 100 / max) + "%" : "--";
            addRow(String.format("%s %s.%s", asset.getName(), asset.getSymbol(), asset.getMarket().toUpperCase(Locale.ENGLISH)),
                    Utils.addCommaForNumStr(0, flow) + "  " + share, ColorAmountFormatter.colorOf(flow));
        }
    }
}
