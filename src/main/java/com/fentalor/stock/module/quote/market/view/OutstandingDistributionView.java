/*
 * Turns a CBBC outstanding response into one row per call-level band, showing the band's lower and
 * upper level with a unit, then its bull and bear outstanding units. The title names the quote
 * passed in, or else the response's own asset. The view stays hidden until a non-empty list
 * arrives.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse;
import com.yx.basic.utils.Utils;

/** CBBC outstanding units by call-level band, bulls against bears (points for an index). */
public class OutstandingDistributionView extends SectionView {

    public OutstandingDistributionView(Context context) {
        this(context, null);
    }

    public OutstandingDistributionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleTv.setText(R.string.cbbc_outstanding);
        setVisibility(GONE);
    }

    /** Shows the bands; current is the underlying's quote to name (the response's own when null). */
    public void updateOutstanding(PearBullOutstandingResponse response, AssetQuote current) {
        rows.removeAllViews();
        if (response == null || response.getList() == null || response.getList().isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // A quote from the caller wins over the response's; when both are null, the title keeps
        // its last text.
        AssetQuote asset = current != null ? current : response.getAsset();
        if (asset != null) {
            titleTv.setText(getResources().getString(R.string.cbbc_outstanding_of, asset.getName()));
        }
        // The unit is chosen once from response.isIndex(): unit_points when true, unit_price
        // otherwise, and every band uses it.
        String unit = getResources().getString(response.isIndex() ? R.string.unit_points : R.string.unit_price);
        for (PearBullOutstandingResponse.Band band : response.getList()) {
            // The colour argument is 0, so SectionView gives the value its default text colour.
            addRow(String.format("%s - %s %s", Utils.reBuildNum(0, band.getLowerLevel()), Utils.reBuildNum(0, band.getUpperLevel()), unit),
                    getResources().getString(R.string.bull_bear_units, Utils.addCommaForNumStr(0, band.getBullOutstanding()),
                            Utils.addCommaForNumStr(0, band.getBearOutstanding())), 0);
        }
    }
}
