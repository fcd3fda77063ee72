/*
 * Fills a SectionView with one FinancialReportItemView per bean of a report response and hides
 * itself while there is nothing to show. The derivative type from setDerivativeType is read only
 * when "More" is tapped, so it may be set before or after data arrives. It travels to
 * FinanceReportListActivity as the "DerivativeType" extra.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.market.FinanceReportListActivity;

/** The first coming results of underlyings with derivatives; "More" opens the paged list. */
public class FinancialReportView extends SectionView {

    private String derivativeType;

    public FinancialReportView(Context context) {
        this(context, null);
    }

    public FinancialReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleTv.setText(R.string.finance_report_title);
        linkTv.setText(R.string.more);
        linkTv.setVisibility(VISIBLE);
        // The lambda reads the field at click time; if setDerivativeType was never called, the
        // extra is null.
        linkTv.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), FinanceReportListActivity.class)
                .putExtra("DerivativeType", derivativeType)));
        // Starts hidden; updateReport shows the view only for a non-empty list.
        setVisibility(GONE);
    }

    public void setDerivativeType(String derivativeType) {
        this.derivativeType = derivativeType;
    }

    public void updateReport(FinancialReportResponse response) {
        // Old rows go first, so a repeat call replaces the rows rather than appending, and an
        // empty response leaves no stale rows behind.
        rows.removeAllViews();
        if (response == null || response.getList() == null || response.getList().isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        for (FinancialReportResponse.FinancialReportListBean bean : response.getList()) {
            FinancialReportItemView item = new FinancialReportItemView(getContext());
            item.updateData(bean);
            rows.addView(item);
        }
    }

    public android.widget.TextView getMoreView() {
        return linkTv;
    }
}
