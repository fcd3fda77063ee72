/*
 * open packs the stock id, name, display style and trade flag into extras; getBundleData rebuilds
 * the stock from them, and initBaseView needs that stock or it closes the screen. watch ties the
 * price text and the maturity row to OptionChainViewModel LiveData and then starts the model on
 * the stock. A maturity tap only asks the model to select that date; the row's highlight changes
 * when the date LiveData emits. showSide swaps between the call and put pages, which are found by
 * fragment tag, created on first use and afterwards only hidden or shown.
 */
package com.fentalor.stock.module.option;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.option.fragment.OptionChainCallPutFragment;
import com.fentalor.stock.module.option.fragment.OptionChainFragment;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;
import java.util.Locale;

/**
 * The US option chain of one underlying: its name and live price, a row of maturities (the
 * nearest chosen first) and the calls or the puts at the chosen maturity. tStyle shows each side
 * as the T-style list with sideways-scrolling quote columns (OptionChainCallPutFragment);
 * otherwise as the list with the strike-count filter (OptionChainFragment). The pages read this
 * screen's OptionChainViewModel (activity mode).
 */
public class OptionChainActivity extends BaseActivity {

    static final String KEY_STOCK_ID = "key_stock_id";
    static final String KEY_STOCK_NAME = "key_stock_name";
    static final String KEY_T_STYLE = "key_t_style";
    /**
     * The value read from this extra is passed unchanged into whichever page createPage builds.
     */
    static final String KEY_FROM_TRADE = "from_trade";
    /**
     * Fixed tags let showSide find each side's page again, including the ones restored after the
     * activity is re-created.
     */
    private static final String TAG_CALL = "call";
    private static final String TAG_PUT = "put";

    private Stock stock;
    private boolean tStyle;
    private int fromTrade;
    private OptionChainViewModel viewModel;
    private TextView priceText;
    private LinearLayout maturityRow;
    private TextView callTab;
    private TextView putTab;

    public static void open(Context context, Stock stock, boolean tStyle, int fromTrade) {
        Intent intent = new Intent(context, OptionChainActivity.class)
                .putExtra(KEY_STOCK_ID, stock.getId())
                .putExtra(KEY_STOCK_NAME, stock.getName())
                .putExtra(KEY_T_STYLE, tStyle)
                .putExtra(KEY_FROM_TRADE, fromTrade);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
        // not an Activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void getBundleData() {
        Intent intent = getIntent();
        // A null result from parsing the id leaves stock null, and initBaseView then finishes. The
        // name comes in its own extra and is joined to the parsed market and code.
        Stock s = Stock.newStock(intent.getStringExtra(KEY_STOCK_ID));
        stock = s == null ? null : Stock.newStock(s.getMarket(), s.getCode(), intent.getStringExtra(KEY_STOCK_NAME));
        // With no extra the T-style layout is the default.
        tStyle = intent.getBooleanExtra(KEY_T_STYLE, true);
        fromTrade = intent.getIntExtra(KEY_FROM_TRADE, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_chain;
    }

    @Override
    protected void initBaseView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.tv_title);
        priceText = findViewById(R.id.tv_price);
        maturityRow = findViewById(R.id.ll_maturities);
        callTab = findViewById(R.id.tv_tab_call);
        putTab = findViewById(R.id.tv_tab_put);
        // The views are looked up first, and the return stops stock.getName() from running on a
        // null stock.
        if (stock == null) {
            finish();
            return;
        }
        // A missing name shows the code alone; otherwise the title is the name, a space, then the
        // code.
        title.setText(stock.getName() == null ? stock.getCode() : stock.getName() + " " + stock.getCode());
        callTab.setOnClickListener(v -> showSide(true));
        putTab.setOnClickListener(v -> showSide(false));
        // watch runs first so the view model is already started on the stock when the first page
        // is added and committed synchronously.
        watch();
        showSide(true);
    }

    /** Starts the view model on the stock (after the views are found). */
    private void watch() {
        viewModel = new ViewModelProvider(this).get(OptionChainViewModel.class);
        viewModel.getOptionRelatedQuote().observe(this, quote -> {
            if (quote != null && quote.getQuote_data() != null) {
                // The format always signs the change, for example now 12.3 and roc 1.5 show as
                // "12.30  +1.50%", and a zero change shows as "+0.00%".
                priceText.setText(String.format(Locale.US, "%.2f  %+.2f%%", quote.getQuote_data().getNow(),
                        quote.getQuote_data().getRoc()));
            }
        });
        viewModel.getMaturitiesLiveData().observe(this, this::showMaturities);
        // The chosen date can change without the list changing, so only the highlight is redone.
        viewModel.getMaturityDateLiveData().observe(this, date -> markMaturity());
        viewModel.start(stock);
    }

    private void showMaturities(List<Long> dates) {
        maturityRow.removeAllViews();
        for (Long date : dates) {
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.item_option_maturity, maturityRow, false);
            String text = String.valueOf(date);
            // An 8-digit value laid out as yyyymmdd is shown as yyyy-mm-dd; a value of any other
            // length is shown as it is.
            item.setText(text.length() == 8 ? text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6) : text);
            // The tag holds the Long itself, so markMaturity can compare it with the chosen date
            // by value.
            item.setTag(date);
            item.setOnClickListener(v -> viewModel.selectMaturity(date));
            maturityRow.addView(item);
        }
        // The chosen date may have been set before this row was rebuilt, so the highlight is
        // applied again over the new views.
        markMaturity();
    }

    private void markMaturity() {
        Long chosen = viewModel.getMaturityDateLiveData().getValue();
        for (int i = 0; i < maturityRow.getChildCount(); i++) {
            TextView item = (TextView) maturityRow.getChildAt(i);
            // equals on the boxed Long compares by value and not by identity; while no date is
            // chosen, chosen is null and no item is selected.
            boolean selected = item.getTag().equals(chosen);
            item.setSelected(selected);
            item.setTextColor(ResourceUtils.getColor(selected ? R.color.colorPrimary : R.color.dark_default_text_color));
        }
    }

    /** Shows the calls (true) or the puts; each side's page is made once and kept. */
    private void showSide(boolean call) {
        callTab.setSelected(call);
        putTab.setSelected(!call);
        callTab.setTextColor(ResourceUtils.getColor(call ? R.color.colorPrimary : R.color.dark_default_text_color));
        putTab.setTextColor(ResourceUtils.getColor(call ? R.color.dark_default_text_color : R.color.colorPrimary));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        String tag = call ? TAG_CALL : TAG_PUT;
        // The other side is hidden, not removed, so its page and its state survive switching back
        // and forth.
        Fragment other = fm.findFragmentByTag(call ? TAG_PUT : TAG_CALL);
        if (other != null) {
            transaction.hide(other);
        }
        Fragment page = fm.findFragmentByTag(tag);
        if (page == null) {
            // A side's page is created only the first time that side is shown.
            transaction.add(R.id.fl_chain, createPage(call), tag);
        } else {
            transaction.show(page);
        }
        // Committing now makes the page findable by its tag before a quick second tap. Allowing
        // state loss keeps a commit made after the state is saved from throwing.
        transaction.commitNowAllowingStateLoss();
    }

    private Fragment createPage(boolean call) {
        // The T-style page takes the side, activity mode and trade flag through its own factory,
        // while the list page gets them as plain arguments below.
        if (tStyle) {
            return OptionChainCallPutFragment.Companion.newInstance(call, true, fromTrade);
        }
        OptionChainFragment fragment = new OptionChainFragment();
        Bundle args = new Bundle();
        // Makes the list page read this activity's view model instead of one of its own.
        args.putBoolean(OptionChainFragment.KEY_MODE_ACTIVITY, true);
        args.putInt("from_trade", fromTrade);
        // true asks for calls, false for puts.
        args.putBoolean("KEY_OPTION_TYPE", call);
        fragment.setArguments(args);
        return fragment;
    }
}
