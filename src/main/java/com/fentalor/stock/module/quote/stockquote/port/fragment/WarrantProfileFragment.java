/*
 * Shows the profile of a warrant or CBBC by filling text rows from three LiveData streams of a
 * StockDetailViewModel, which is shared with the nearest StockDetailFragment ancestor when one
 * exists. The main quote fills the name, lot size, price rule, exchange rate, last date and
 * deadline rows, and is cached for the name-row click. The related quote drives only the change
 * row's text and colour. The warrant bean fills the code, name, issuer, type, settlement, dates,
 * premium and issue-size rows. The observers are attached in onResume and detached in onPause, so
 * views must already be bound by initBaseView before any update arrives.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.api.bean.StockWarrant;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.secu.SecuID;

import quoteformat.ColorAmountFormatter;

/**
 * 界面功能: 窝轮概况
 */
public class WarrantProfileFragment extends BaseStockTabFragment {
    /**
     * Assigned in initBaseView and used by every lifecycle method afterwards, so onResume and
     * onPause rely on initBaseView having run first.
     */
    private StockDetailViewModel viewModel;

    // region ui
    private TextView stockCodeText;
    private TextView stockNameText;
    private TextView nameControlText;
    private TextView changeControlText;
    private TextView issuerText;
    private TextView stockPropertyText;
    private TextView settlementModeText;
    private TextView countPerHandText;
    private TextView priceRulerText;
    private TextView rateExchangeText;
    private TextView numPublishText;
    private TextView dateComeText;
    private TextView dateLastText;
    private TextView deadlineText;
    private TextView subPlusText;
    private TextView recoveryPriceText;
    private View recoveryPriceView;
    // endregion

    private QuoteInfo quoteInfo;
    /**
     * Sends each main quote update to updateQuoteInfo, which also stores it in quoteInfo for the
     * name-row click.
     */
    private Observer<QuoteInfo> quoteObserver = (Observer<QuoteInfo>) this::updateQuoteInfo;
    /**
     * The related quote only recolours and rewrites the change row; it never touches the cached
     * quoteInfo.
     */
    private Observer<QuoteInfo> relatedQuoteObserver = new Observer<QuoteInfo>() {
        @Override
        public void onChanged(QuoteInfo quoteInfo) {
            updateChangeControl(quoteInfo);
        }
    };
    private Observer<StockWarrant> warrantObserver = (Observer<StockWarrant>) this::onWarrantChanged;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_warrant_profile;
    }
    private void initListeners() {
        nameControlText.setOnClickListener(this::onNameControlClick);
    }
    /**
     * Maps the warrant_character code to a localized type label; codes 1 to 4 have labels, so 3
     * gives the bull label and any other code, such as 0, shows "--".
     */
    private String getWarrantTypeName(int type) {
        switch (type) {
            case 1:
                return ResourceUtils.getString(R.string.stock_detail_call_warrant);
            case 2:
                return ResourceUtils.getString(R.string.warrant_type_three);
            case 3:
                return ResourceUtils.getString(R.string.ibbc_bull);
            case 4:
                return ResourceUtils.getString(R.string.ibbc_bear);
        }
        return "--";
    }
    /**
     * Every field written by the observers is looked up here, so this must run before onResume
     * attaches them; it also applies the divider drawable to content_layout.
     */
    private void bindViews(View rootView) {
        ((LinearLayout) rootView.findViewById(R.id.content_layout)).setDividerDrawable(ResourceUtils.getDrawable(R.drawable.divider));
        stockCodeText = (TextView) rootView.findViewById(R.id.profile_stock_code);
        stockNameText = (TextView) rootView.findViewById(R.id.profile_stock_name);
        nameControlText = (TextView) rootView.findViewById(R.id.tv_name_control);
        issuerText = (TextView) rootView.findViewById(R.id.profile_issuer);
        stockPropertyText = (TextView) rootView.findViewById(R.id.profile_stock_property);
        settlementModeText = (TextView) rootView.findViewById(R.id.profile_clean_form);

        changeControlText = (TextView) rootView.findViewById(R.id.tv_change_control);
        countPerHandText = (TextView) rootView.findViewById(R.id.tv_count_perhand);
        priceRulerText = (TextView) rootView.findViewById(R.id.tv_price_ruler);
        rateExchangeText = (TextView) rootView.findViewById(R.id.tv_rate_exchange);
        numPublishText = (TextView) rootView.findViewById(R.id.tv_num_publish);
        dateComeText = (TextView) rootView.findViewById(R.id.tv_date_come);
        dateLastText = (TextView) rootView.findViewById(R.id.tv_date_last);
        deadlineText = (TextView) rootView.findViewById(R.id.tv_deadline);
        subPlusText = (TextView) rootView.findViewById(R.id.tv_subplus);

        recoveryPriceView = rootView.findViewById(R.id.view_profile_recover_price);
        recoveryPriceText = (TextView) rootView.findViewById(R.id.profile_recovery_price);
    }
    /**
     * The change text and colour both come from the same quote, so a related-quote update keeps
     * the two in step.
     */
    private void updateChangeControl(QuoteInfo quoteInfo) {
        changeControlText.setText(String.format("%s", ColorAmountFormatter.getChangeText(quoteInfo)));
        changeControlText.setTextColor(ColorAmountFormatter.getChangeColor(quoteInfo));
    }
    /**
     * Settlement codes 1 (cash), 2 (stock) and 99 (other) have labels; anything else, including 0,
     * shows "--".
     */
    private String getSettlementModeName(int settlementMode) {
        switch (settlementMode) {
            case 1:
                return ResourceUtils.getString(R.string.stock_detail_cash_settlement);
            case 2:
                return ResourceUtils.getString(R.string.stock_detail_stock_settlement);
            case 99:
                return ResourceUtils.getString(R.string.stock_other);
        }
        return "--";
    }
    /**
     * Opens the detail screen of the underlying security from the cached quote; if no underlying
     * id can be resolved the click does nothing.
     */
    private void onNameControlClick(View view) {
        SecuID secuID = ColorAmountFormatter.getUnderlyingSecuId(quoteInfo);
        if (secuID == null) {
            return;
        }
        StockDetailActivity.startActivity(getContext(), secuID.getMarket(), secuID.getCode());
    }
    /**
     * Fills the warrant rows; a null warrant leaves every row as it was.
     */
    public void onWarrantChanged(StockWarrant warrant) {
        if (warrant == null) {
            return;
        }
        stockCodeText.setText(warrant.getSecu_code());
        stockNameText.setText(warrant.getSecu_name());
        issuerText.setText(warrant.getIssuer());
        stockPropertyText.setText(getWarrantTypeName(warrant.getWarrant_character()));
        settlementModeText.setText(getSettlementModeName(warrant.getSettlement_mode()));

        dateComeText.setText(ColorAmountFormatter.getDateComeText(warrant));
        subPlusText.setText(ColorAmountFormatter.getSubPlusText(warrant));
        numPublishText.setText(ColorAmountFormatter.getNumPublishText(warrant));

        // Reads the quote LiveData's current value instead of the cached field, so the recovery
        // price is set only when a quote is already present and marks the stock as an HK CBBC; the
        // quote's price_base is passed with the raw recovery price to format it.
        QuoteInfo quoteInfo = viewModel.getQuoteInfoLiveData().getValue();
        if (quoteInfo != null && quoteInfo.getStock() != null
            && quoteInfo.getStock().isHKCbbc()) {
            recoveryPriceText.setText(Utils.reBuildNum(quoteInfo.getPrice_base(), warrant.getRecovery_price()));
        }
    }
    @Override
    public int getRefreshInterval() {
        return 500;
    }
    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        // Walks up the parent chain and stops at the first StockDetailFragment; if none exists the
        // loop ends with null and this fragment becomes the ViewModel owner, so a fragment hosted
        // elsewhere gets its own unshared data.
        Fragment fragment = this;
        while (fragment != null) {
            fragment = fragment.getParentFragment();
            if (fragment instanceof StockDetailFragment) {
                break;
            }
        }
        viewModel = new ViewModelProvider(fragment == null ? this : fragment).get(StockDetailViewModel.class);
        bindViews(rootView);
        initListeners();

        // The recovery-price row is only revealed here, from the quote available at view creation;
        // a CBBC quote that arrives later does not make the row visible.
        QuoteInfo quoteInfo = viewModel.getQuoteInfoLiveData().getValue();
        if (quoteInfo != null && quoteInfo.getStock() != null
            && quoteInfo.getStock().isHKCbbc()) {
            recoveryPriceView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Removing all three observers stops updates while paused; when onResume observes again,
        // LiveData redelivers each stream's current value so the rows catch up.
        viewModel.getQuoteInfoLiveData().removeObserver(quoteObserver);
        viewModel.getRelatedQuoteLiveData().removeObserver(relatedQuoteObserver);
        viewModel.getWarrantLiveData().removeObserver(warrantObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.getQuoteInfoLiveData().observe(this, quoteObserver);
        viewModel.getRelatedQuoteLiveData().observe(this, relatedQuoteObserver);
        viewModel.getWarrantLiveData().observe(this, warrantObserver);
    }

    /**
     * Caches the quote for onNameControlClick before refreshing the quote-derived rows.
     */
    public void updateQuoteInfo(QuoteInfo quoteInfo) {
        this.quoteInfo = quoteInfo;
        nameControlText.setText(ColorAmountFormatter.getNameControlText(quoteInfo));
        countPerHandText.setText(ColorAmountFormatter.getCountPerHandText(quoteInfo));
        priceRulerText.setText(ColorAmountFormatter.getPriceRulerText(quoteInfo));
        rateExchangeText.setText(ColorAmountFormatter.getRateExchangeText(quoteInfo));
        dateLastText.setText(ColorAmountFormatter.getDateLastText(quoteInfo));
        deadlineText.setText(ColorAmountFormatter.getDeadlineText(quoteInfo));
    }
}
