/*
 * Shows one stock held in a StockDetailViewModel scoped to this fragment; StockDetailActivity also
 * reads that stock through getViewModel. initBaseView binds the header and entry points and
 * observes the quote LiveData, and while the fragment is resumed watchQuote keeps a subscription
 * open until onPause disposes it. The first quote that arrives while the view exists fills in
 * missing types and name, sets the visibility of the finance, warrant and option entries, and
 * builds the tabs once. Later quotes only refresh the header. selectTab adds each section lazily
 * under its tag and shows or hides the rest in one transaction.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.option.OptionSearchActivity;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceActivity;
import com.fentalor.stock.module.quote.stockquote.port.fragment.AProfileFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.AnalyzeFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.StockTraditionalQuoteFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.WarrantProfileFragment;
import com.fentalor.stock.module.quote.stockquote.tickanddeal.TickDealActivity;
import com.fentalor.stock.module.quote.warrant.WarrantActivity;
import com.fentalor.stock.module.quote.warrant.WarrantFragment;
import com.yx.basic.base.BaseFragment;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import feature.StockFeatureCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.disposables.Disposable;
import quoteformat.ColorAmountFormatter;

/**
 * One stock's page: a header with its quote, entries to its alerts, financial reports,
 * warrants and deals, and its sections as tabs chosen by market and type once the first quote tells the
 * stock's type: the quote first, then the profile, analysis, capital flow and warrants where they apply. It owns the StockDetailViewModel the sections share.
 */
public class StockDetailFragment extends BaseFragment {

    public static final String KEY_STOCK = "KEY_STOCK";

    private StockDetailViewModel viewModel;
    /**
     * The handle of the quote subscription opened in onResume, replaced on each resume.
     */
    private Disposable quoteWatch;
    /**
     * Filled once by buildTabs. Being empty is what marks that the tabs are still to be built.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private LinearLayout tabBar;
    private TextView nameText;
    private TextView priceText;
    private TextView changeText;
    private TextView levelText;

    /** A section: its title, its tag and how it is made. */
    static final class Tab {
        final int title;
        /**
         * selectTab finds sections by this tag, so each tab's tag has to differ from the others'.
         */
        final String tag;
        /**
         * Makes the section the first time its tab is chosen.
         */
        final Callable<Fragment> factory;

        Tab(int title, String tag, Callable<Fragment> factory) {
            this.title = title;
            this.tag = tag;
            this.factory = factory;
        }
    }

    public static StockDetailFragment newInstance(Stock stock) {
        StockDetailFragment fragment = new StockDetailFragment();
        Bundle args = new Bundle();
        // The stock goes in the arguments so the framework can recreate the fragment without
        // newInstance.
        args.putParcelable(KEY_STOCK, stock);
        fragment.setArguments(args);
        return fragment;
    }

    public StockDetailViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so each stock page has its own view model, which survives
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(StockDetailViewModel.class);
        // The stock is taken from the arguments only when the view model has none, so a recreated
        // fragment keeps the stock it already holds, with any types filled in.
        if (viewModel.stock == null) {
            viewModel.stock = requireArguments().getParcelable(KEY_STOCK);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_detail;
    }

    @Override
    protected void initBaseView(View root) {
        Stock stock = viewModel.stock;
        nameText = root.findViewById(R.id.tv_stock_name);
        priceText = root.findViewById(R.id.tv_stock_price);
        changeText = root.findViewById(R.id.tv_stock_change);
        levelText = root.findViewById(R.id.tv_quote_level);
        tabBar = root.findViewById(R.id.tab_bar);
        nameText.setText(stock.getName() == null ? stock.getCode() : stock.getName());
        ((TextView) root.findViewById(R.id.tv_stock_code)).setText(stock.getId().toUpperCase());
        root.findViewById(R.id.entry_alerts).setOnClickListener(v -> StockWarningActivity.start(mActivity, viewModel.stock));
        root.findViewById(R.id.entry_finance).setOnClickListener(v -> startActivity(
                new Intent(mActivity, StockFinanceActivity.class).putExtra("KEY_STOCK", viewModel.stock)));
        root.findViewById(R.id.entry_deals).setOnClickListener(v -> TickDealActivity.start(mActivity, viewModel.stock, 0));
        // Observed with the fragment as lifecycle owner. showQuote is where the tabs get built.
        viewModel.getQuoteInfoLiveData().observe(this, this::showQuote);
    }

    private void showQuote(QuoteInfo info) {
        Stock stock = viewModel.stock;
        // Types and name are copied only while type1 is 0 and the quote carries a stock. After
        // that they are left alone.
        if (info.getStock() != null && stock.getType1() == 0) {
            stock.setTypes(info.getStock().getType1(), info.getStock().getType2(), info.getStock().getType3());
            stock.setName(info.getStock().getName());
        }
        nameText.setText(stock.getName() == null ? stock.getCode() : stock.getName());
        priceText.setText(ColorAmountFormatter.formatPrice(info));
        priceText.setTextColor(ColorAmountFormatter.getRiseColor(info));
        changeText.setText(ColorAmountFormatter.getChangeText(info));
        changeText.setTextColor(ColorAmountFormatter.getChangeColor(info));
        // The level text is shown only for delayed quotes.
        levelText.setVisibility(info.getQuote_data().isDelay() ? View.VISIBLE : View.GONE);
        View root = getView();
        // Runs once, because buildTabs always leaves tabs non-empty. A null root defers this setup
        // to a later quote.
        if (tabs.isEmpty() && root != null) {
            boolean hkUnderlying = stock.isHKStock() && stock.isStandStock();
            root.findViewById(R.id.entry_finance).setVisibility(stock.isStandStock() ? View.VISIBLE : View.GONE);
            View warrants = root.findViewById(R.id.entry_warrants);
            warrants.setVisibility(hkUnderlying ? View.VISIBLE : View.GONE);
            // The listeners capture stock, the view model's own object, whose types were filled in
            // above.
            warrants.setOnClickListener(v -> WarrantActivity.start(mActivity, stock.getCode(), stock.getMarket()));
            View options = root.findViewById(R.id.entry_options);
            options.setVisibility(stock.isUSStock() && stock.isStandStock() ? View.VISIBLE : View.GONE);
            options.setOnClickListener(v -> OptionSearchActivity.open(mActivity, 0, stock));
            buildTabs(stock);
        }
    }

    /** The sections of a stock by its market and type. */
    private void buildTabs(Stock stock) {
        // The quote tab is always added first, so tabs is never empty after this method.
        tabs.add(new Tab(R.string.stock_tab_quote, "quote", StockTraditionalQuoteFragment.Companion::createInstance));
        if (stock.isHKWarrant() || stock.isHKCbbc()) {
            tabs.add(new Tab(R.string.stock_tab_profile, "profile", WarrantProfileFragment::new));
            // For warrants and CBBCs, the view model also loads the warrant data as the tab is
            // built.
            viewModel.loadWarrant();
        }
        if (stock.isHSStock() && stock.isStandStock()) {
            tabs.add(new Tab(R.string.stock_tab_profile, "ashare_profile", AProfileFragment::new));
        }
        // Analysis needs at least one of the listed features and is never offered for US options.
        if (!stock.isUSStockOpt() && (StockFeatureCheck.supportsBroker(stock) || StockFeatureCheck.supportsSellingRatio(stock)
                || StockFeatureCheck.supportsUsSelling(stock) || StockFeatureCheck.supportsGgtHold(stock)
                || StockFeatureCheck.supportsValuation(stock))) {
            tabs.add(new Tab(R.string.stock_tab_analysis, "analysis", AnalyzeFragment::new));
        }
        // Uses the quote currently in the LiveData, which is the one that triggered this build.
        if (StockFeatureCheck.isChipSupported(viewModel.getQuoteInfoLiveData().getValue())) {
            tabs.add(new Tab(R.string.stock_tab_capital_flow, "capital_flow", StockCashFlowFragment::new));
        }
        if (stock.isHKStock() && stock.isStandStock()) {
            tabs.add(new Tab(R.string.stock_tab_warrants, "warrants", WarrantFragment::new));
        }
        for (int i = 0; i < tabs.size(); i++) {
            TextView tabView = (TextView) getLayoutInflater().inflate(R.layout.item_stock_detail_tab, tabBar, false);
            tabView.setText(tabs.get(i).title);
            int index = i;
            tabView.setOnClickListener(v -> selectTab(index));
            // Width 0 with weight 1 makes the tabs share the bar equally. index is captured for
            // each tab.
            tabBar.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (!tabs.isEmpty()) {
            selectTab(0);
        }
    }

    /** Shows the tab's section (made on first choice) and hides the others. */
    public void selectTab(int index) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tab.tag);
            // Tab views and tabs share indexes, because buildTabs added them in the same order.
            tabBar.getChildAt(i).setSelected(i == index);
            // The first time a tab is chosen, its section is made by the factory and added under
            // its tag. A section already made is shown or hidden instead, so it keeps its state
            // between switches.
            if (i == index && fragment == null) {
                try {
                    ft.add(R.id.tab_container, tab.factory.call(), tab.tag);
                } catch (Exception e) {
                    // A factory failure is rethrown unchecked, which leaves the transaction
                    // uncommitted.
                    throw new IllegalStateException(e);
                }
            } else if (fragment != null) {
                if (i == index) {
                    ft.show(fragment);
                } else {
                    ft.hide(fragment);
                }
            }
        }
        // Committed at once, so the next findFragmentByTag sees the new section, and without
        // throwing after state has been saved.
        ft.commitNowAllowingStateLoss();
    }

    /** The tags of the sections shown as tabs, in order. */
    @NonNull
    public List<String> getTabTags() {
        List<String> tags = new ArrayList<>();
        for (Tab tab : tabs) {
            tags.add(tab.tag);
        }
        return tags;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new watch is opened on each resume and paired with the dispose in onPause, so quotes
        // stream only while the page is in front.
        quoteWatch = viewModel.watchQuote();
    }

    @Override
    public void onPause() {
        super.onPause();
        // quoteWatch is null if onPause comes before any onResume.
        if (quoteWatch != null) {
            quoteWatch.dispose();
        }
    }
}
