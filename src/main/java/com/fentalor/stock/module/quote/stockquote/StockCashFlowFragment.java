/*
 * Shows capital-flow analysis for the security held in a StockDetailViewModel: in, out and net
 * amounts, a pie of the flow split, paired bar charts, a net-flow line chart, an optional
 * chip-distribution view and an optional AI news panel. initBaseView resolves the view model from
 * the nearest StockDetailFragment ancestor, then binds views and draws placeholder charts. Each
 * onResume calls refreshData, which restarts the two quote stream subscriptions, requests chip
 * data and loads AI trading news. Stream subscriptions end on pause and are replaced on each
 * resume. AI results are stored as tags on the daily and weekly tabs, and
 * StockCashFlowFragment$NewsTagHandler renders them when a tab is clicked.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import aiconfig.AiConfig;

import kotlin.Unit;

import com.github.mikephil.charting.charts.PieChart;
import com.fentalor.stock.R;
import com.fentalor.stock.databinding.IncludeStockAiViewBinding;
import com.fentalor.stock.module.ai.AiLoader;
import com.fentalor.stock.module.ai.bean.StockTradingResponse;
import com.fentalor.stock.module.quote.stockquote.views.StockChipView;
import com.fentalor.stock.module.quote.view.turnover.CapFlowBarChart;
import com.fentalor.stock.module.quote.view.turnover.CapFlowBarData;
import com.fentalor.stock.module.quote.view.turnover.CapNetChartData;
import com.fentalor.stock.module.quote.view.turnover.CapNetLineChart;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.CapFlowData;
import com.yx.quote.domainmodel.model.quote.data.CapNetData;
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.stream.CapFlowStream;
import com.yx.quote.domainmodel.stream.CapNetStream;

import quoteformat.ColorAmountFormatter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieData;

import feature.StockFeatureCheck;

import com.trello.rxlifecycle4.android.FragmentEvent;

public class StockCashFlowFragment extends BaseFragment {
    /**
     * Shared with the enclosing StockDetailFragment when one exists; its stock field identifies
     * the security for every stream, chip request and AI call.
     */
    private StockDetailViewModel viewModel;
    private TextView inflowText;
    private TextView outflowText;
    private TextView netAmountText;
    private PieChart pieChart;
    private CapFlowBarChart inflowChart;
    private CapFlowBarChart outflowChart;
    /**
     * Captured in onSubscribe so that the next watchCapFlow can dispose the previous subscription
     * before starting another.
     */
    private Disposable flowDisposable;
    /**
     * Same role as flowDisposable, for the net-flow stream.
     */
    private Disposable netDisposable;
    private CapNetLineChart lineChart;
    private TextView trendText;
    /**
     * Assigned only by onChipInflated, when chipStub inflates.
     */
    private StockChipView chipView;
    private ViewStub aiStub;
    /**
     * Null until aiStub inflates and onAiInflated binds it.
     */
    private IncludeStockAiViewBinding aiBinding;
    private ViewStub chipStub;

    /**
     * Null data is ignored, leaving the chip view as it was.
     */
    private void showChips(final ChipDistributionData.ListData data) {
        if (data == null) {
            return;
        }
        // Making a ViewStub visible inflates it on first use, which runs onChipInflated and
        // assigns chipView before the next line reads it.
        chipStub.setVisibility(View.VISIBLE);
        chipView.parseData(data);
        chipView.setOnClickListener(this::openChipDetail);
    }

    /**
     * Writes the three amount labels, builds bar entries and pie slices from the six flow values,
     * and scales both bar charts to the larger of the inflow and outflow maxima.
     */
    private void renderCapFlow(CapFlowData flowData) {
        inflowText.setText(formatAmount(flowData.getIn()));
        outflowText.setText(formatAmount(flowData.getOut()));
        netAmountText.setText(formatAmount(flowData.getNetin()));

        List<PieEntry> pieData = new ArrayList<>();
        List<Integer> pieColors = new ArrayList<>();

        // Labels are indexed by position 0 to 2 in both loops, and each index is taken modulo the
        // array length.
        final String[] categoryLabels = getResources().getStringArray(R.array.turnover_single);

        final int[] outflowColors = getResources().getIntArray(R.array.outflowColors);
        final List<CapFlowBarData.Entry> outflowEntries = new ArrayList<>();

        // getBout, getMout and getSout pair with label and colour indexes 0, 1 and 2.
        double[] outflowValues =
                new double[]{flowData.getBout(), flowData.getMout(), flowData.getSout()};
        for (int i = 0; i < 3; i++) {
            double value = outflowValues[i % outflowValues.length];

            CapFlowBarData.Entry entry = new CapFlowBarData.Entry();
            entry.setLabel(categoryLabels[i % categoryLabels.length]);
            entry.setColor(outflowColors[i % outflowColors.length]);
            entry.setValue(value);
            outflowEntries.add(entry);

            // A zero value still gets a bar entry but no pie slice, so the pie only holds non-zero
            // parts.
            if (value != 0) {
                pieData.add(new PieEntry((float) value, entry.getLabel()));
                pieColors.add(entry.getColor());
            }
        }

        // Collections.max relies on the entries' natural ordering; the list always holds three
        // entries here.
        CapFlowBarData.Entry outflowMax = Collections.max(outflowEntries);

        int[] inflowColors = getResources().getIntArray(R.array.inflowColors);
        final List<CapFlowBarData.Entry> inflowEntries = new ArrayList<>();

        double[] inflowValues = new double[]{flowData.getBin(), flowData.getMin(), flowData.getSin()};
        // Counting down adds inflow slices to the pie in the order 2, 1, 0, after outflow slices
        // 0, 1, 2.
        for (int i = 2; i >= 0; i--) {
            double value = inflowValues[i % inflowValues.length];

            CapFlowBarData.Entry entry = new CapFlowBarData.Entry();
            entry.setLabel(categoryLabels[i % categoryLabels.length]);
            entry.setColor(inflowColors[i % inflowColors.length]);
            entry.setValue(value);
            inflowEntries.add(entry);

            if (value != 0) {
                pieData.add(new PieEntry((float) value, entry.getLabel()));
                pieColors.add(entry.getColor());
            }
        }

        // Reversal puts the inflow bar entries back in index order 0, 1, 2, matching the outflow
        // chart.
        Collections.reverse(inflowEntries);

        CapFlowBarData.Entry valueMax = Collections.max(inflowEntries);
        // Both charts share one scale. For example, an inflow maximum of 500 and an outflow
        // maximum of 800 give both charts a maximum of 800, so bars of equal value line up.
        double maxValue = Math.max(valueMax.getValue(), outflowMax.getValue());

        inflowChart.setData(new CapFlowBarData(inflowEntries, maxValue));
        outflowChart.setData(new CapFlowBarData(outflowEntries, maxValue));

        // When no value exceeds zero, the pie is replaced by a single full slice in the flat
        // colour, with its value labels hidden below.
        if (maxValue <= 0) {
            pieData.clear();
            pieColors.clear();
            pieData.add(new PieEntry(100));
            pieColors.add(getResources().getColor(R.color.flat));
        }
        PieDataSet pieDataSet = new PieDataSet(pieData, "");
        pieDataSet.setColors(pieColors);
        if (maxValue > 0) {
            pieDataSet.setDrawValues(true);
        } else {
            pieDataSet.setDrawValues(false);
        }
        pieDataSet.setValueTextSize(12);
        pieDataSet.setValueTextColor(ResourceUtils.getColor(R.color.dark_default_text_color));
        pieDataSet.setValueTypeface(Typeface.DEFAULT);
        pieDataSet.setValueLinePart1Length(0.2f);
        pieDataSet.setValueLinePart2Length(0.3f);
        pieDataSet.setValueLinePart1OffsetPercentage(50);
        // Values are drawn outside the ring on leader lines tinted with their slice colour.
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setUsingSliceColorAsValueLineColor(true);
        pieDataSet.setSliceSpace(0);
        pieDataSet.setSelectionShift(5);

        final PieData mPieData = new PieData(pieDataSet);
        // With setUsePercentValues enabled in initTurnoverViews, each slice label shows its share
        // of the total, formatted with two decimals.
        mPieData.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter(new DecimalFormat("###,###,##0.00")));

        pieChart.setData(mPieData);
        pieChart.invalidate();
    }

    /**
     * Does nothing when AI is disabled or the stock is null or not a stand stock. The request is
     * tied to the fragment lifecycle through bindToLifecycle.
     */
    private void loadTradingAi() {
        if (!AiConfig.isAiEnabled()) {
            return;
        }
        if (viewModel.stock != null && viewModel.stock.isStandStock()) {
            new AiLoader()
                    .getTrading(viewModel.stock.getId())
                    .compose(bindToLifecycle())
                    .subscribe(
                            new NextObserver<BaseResponse<StockTradingResponse>>() {
                                @Override
                                public void onNext(
                                        BaseResponse<StockTradingResponse> stockTradingResponseBaseResponse) {
                                    super.onNext(stockTradingResponseBaseResponse);
                                    // getBinding() is null until the AI stub has inflated, so a
                                    // response arriving without the panel is dropped.
                                    if (stockTradingResponseBaseResponse.isSuccess()
                                            && getBinding() != null) {
                                        StockTradingResponse stockTradingResponse =
                                                stockTradingResponseBaseResponse.getData();
                                        // The content layout is shown first; the tab click below
                                        // may switch the panel back to empty if the selected item
                                        // has no content.
                                        getBinding().layoutContent.setVisibility(View.VISIBLE);
                                        getBinding().layoutEmpty.setVisibility(View.GONE);
                                        // The tabs' tags carry the daily and weekly data that the
                                        // news handler reads on click.
                                        getBinding().tvDaily.setTag(stockTradingResponse.getTradingDaily());
                                        getBinding()
                                                .tvWeekly
                                                .setTag(stockTradingResponse.getTradingWeekly());
                                        // Re-clicking whichever tab is selected re-renders the
                                        // panel with the new data through selectDaily or
                                        // selectWeekly.
                                        if (getBinding().tvDaily.isSelected()) {
                                            getBinding().tvDaily.performClick();
                                        }
                                        if (getBinding().tvWeekly.isSelected()) {
                                            getBinding().tvWeekly.performClick();
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Marks daily as the selected tab, then lets the handler render from the clicked view's tag.
     */
    private void selectDaily(Function1 pub, View view) {
        aiBinding.tvDaily.setSelected(true);
        aiBinding.tvWeekly.setSelected(false);
        pub.invoke(view);
    }

    /**
     * Builds the definition tips for the info dialog, binds the amount labels and charts,
     * configures the pie chart, then draws placeholder charts.
     */
    private void initTurnoverViews(View parent) {
        String s = getString(R.string.turnover_tips_hk_prefix);
        Stock stock = viewModel.stock;
        String str = "";
        // Only Hong Kong stocks get the extra prefix; other stocks insert an empty string into the
        // definition text.
        if (stock.isHKStock()) {
            str = s;
        }
        final String tips = getString(R.string.analytics_money_definition, str);
        final String btn = getString(R.string.i_know);
        // 点击显示说明弹窗
        com.jakewharton.rxbinding4.view.RxView.clicks(parent.findViewById(R.id.tv_turnover_distribution))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(
                        new NextObserver<Unit>() {
                            @Override
                            public void onNext(Unit clickEvent) {
                                super.onNext(clickEvent);
                                // throttleFirst lets at most one click through per 500 ms. The
                                // dialog shows the prepared tips with only a confirm button,
                                // because the cancel text is null.
                                YXDialog.newBuilder(mActivity).content(tips).confirmText(btn).cancelText(null).contentGravity(Gravity.START).build().show();
                            }
                        });
        inflowText = (TextView) parent.findViewById(R.id.tv_inflow);
        outflowText = (TextView) parent.findViewById(R.id.tv_outflow);
        netAmountText = (TextView) parent.findViewById(R.id.tv_net_amount);
        pieChart = (PieChart) parent.findViewById(R.id.pie_chart);
        // Pie setup is skipped when the layout has no pie chart; showPlaceholderCharts checks the
        // same condition.
        if (pieChart != null) {
            pieChart.setExtraOffsets(30, 0, 30, 0);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColor(Color.TRANSPARENT);
            // A 75 percent hole leaves a thin ring around the centre caption.
            pieChart.setHoleRadius(75);
            pieChart.setCenterText(ResourceUtils.getString(R.string.analytics_money_distribution));
            pieChart.setCenterTextColor(getResources().getColor(R.color.textColorHint));
            pieChart.setCenterTextSizePixels(UIUtil.sp2px(16));
            pieChart.setDrawCenterText(true);

            pieChart.setTransparentCircleRadius(0);
            pieChart.setRotationEnabled(true);
            // Slices are drawn as percentages of the total rather than raw amounts.
            pieChart.setUsePercentValues(true);
            pieChart.setDrawEntryLabels(false);
            pieChart.getDescription().setEnabled(false);
            // Taps on a slice do not highlight it, and the legend and entry labels are off, so
            // only the outside value labels describe slices.
            pieChart.setHighlightPerTapEnabled(false);
            pieChart.getLegend().setEnabled(false);
        }
        inflowChart = (CapFlowBarChart) parent.findViewById(R.id.inflow_chart);
        outflowChart = (CapFlowBarChart) parent.findViewById(R.id.outflow_chart);
        // Gives the charts a neutral state before the first stream update arrives.
        showPlaceholderCharts();
    }

    /**
     * For null or empty data only the unit label resets to "--"; the line chart keeps whatever it
     * last drew.
     */
    private void renderCapNet(CapNetStream mCapNetStream) {
        if (mCapNetStream == null || Check.isEmpty(mCapNetStream.getDatas())) {
            trendText.setText(getString(R.string.unit_str, "--"));
        } else {
            lineChart.setData(new CapNetChartData(mCapNetStream));
            trendText.setText(getString(R.string.stock_finance_wam, "元"));
        }
    }

    /**
     * Feeds the line chart a stream with an empty data list so it draws an empty frame before real
     * data arrives.
     */
    private void showEmptyCapNet() {
        List<CapNetData> datas = new ArrayList<>();
        CapNetStream mCapNetStream = new CapNetStream(viewModel.stock, 1);
        mCapNetStream.setDatas(datas);
        lineChart.setData(new CapNetChartData(mCapNetStream));
    }

    /**
     * A single handler instance serves both tabs. Daily starts selected, so the first AI response
     * re-clicks the daily tab.
     */
    private void onAiInflated(ViewStub stub, android.view.View inflated) {
        final Function1 pub = new StockCashFlowFragment$NewsTagHandler(this);
        aiBinding = IncludeStockAiViewBinding.bind(inflated);
        aiBinding.tvDaily.setSelected(true);
        aiBinding.tvDaily.setOnClickListener(view -> selectDaily(pub, view));
        aiBinding.tvWeekly.setOnClickListener(view -> selectWeekly(pub, view));
    }

    /**
     * Returns null until the AI stub inflates. NewsTagHandler and loadTradingAi both read the
     * panel through this method.
     */
    IncludeStockAiViewBinding getBinding() {
        return aiBinding;
    }

    /**
     * Styles only the first match of regex; null or empty text is left unchanged.
     */
    private void applySpan(CharacterStyle span, String regex, SpannableString text) {
        if (text == null) {
            return;
        }

        final String rawText = text.toString();
        if (TextUtils.isEmpty(rawText)) {
            return;
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(rawText);

        if (matcher.find()) {
            String group = matcher.group();
            // The start is found with indexOf on the matched text. For example, in "12.34abc" the
            // pattern -?\d+[.]\d+ matches "12.34", which gives a span from 0 to 5.
            int startIndex = rawText.indexOf(group);
            int endIndex = startIndex + group.length();
            text.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private void initChipStub(final View parent) {
        // 添加筹码信息
        chipStub = parent.findViewById(R.id.stub_chip);
        if (chipStub == null) {
            return;
        }
        // The listener is registered before any inflation, so chipView is set as soon as the stub
        // inflates.
        chipStub.setOnInflateListener(this::onChipInflated);
    }

    /**
     * Called from onResume. It restarts both quote streams, re-evaluates chip support and
     * permission, and reloads AI news.
     */
    public void refreshData() {
        watchCapFlow();
        watchCapNet();
        updateChipVisibility();
        loadTradingAi();
    }

    /**
     * Mirrors renderCapFlow with every value at zero and the flat colour, so the pie shows one
     * full grey-style slice with no labels.
     */
    private void showPlaceholderCharts() {
        List<PieEntry> pieData = new ArrayList<>();
        List<Integer> pieColors = new ArrayList<>();
        final String[] categoryLabels = getResources().getStringArray(R.array.turnover_single);
        final List<CapFlowBarData.Entry> outFlowEntries = new ArrayList<>();

        pieData.add(new PieEntry(100));
        int color = getResources().getColor(R.color.flat);
        pieColors.add(color);

        for (int i = 0; i < 3; i++) {
            CapFlowBarData.Entry entry = new CapFlowBarData.Entry();
            entry.setLabel(categoryLabels[i % categoryLabels.length]);
            entry.setColor(color);
            entry.setValue(0);
            outFlowEntries.add(entry);
        }

        // The maximum of all-zero entries is zero, so both placeholder bar charts receive a scale
        // of 0.
        CapFlowBarData.Entry outMaxEntry = Collections.max(outFlowEntries);
        final List<CapFlowBarData.Entry> inFlowEntries = new ArrayList<>();

        for (int i = 2; i >= 0; i--) {
            CapFlowBarData.Entry entry = new CapFlowBarData.Entry();
            entry.setLabel(categoryLabels[i % categoryLabels.length]);
            entry.setColor(color);
            entry.setValue(0);
            inFlowEntries.add(entry);
        }
        Collections.reverse(inFlowEntries);

        CapFlowBarData.Entry valueMax = Collections.max(inFlowEntries);
        double maxValue = Math.max(valueMax.getValue(), outMaxEntry.getValue());

        // The bar and pie views are checked for null here, because the layout may not contain
        // them.
        if (inflowChart != null) {
            inflowChart.setData(new CapFlowBarData(inFlowEntries, maxValue));
        }
        if (outflowChart != null) {
            outflowChart.setData(new CapFlowBarData(outFlowEntries, maxValue));
        }

        PieDataSet pieDataSet = new PieDataSet(pieData, "");
        pieDataSet.setColors(pieColors);
        pieDataSet.setDrawValues(false);
        final PieData mPieData = new PieData(pieDataSet);
        if (pieChart != null) {
            pieChart.setData(mPieData);
            pieChart.invalidate();
        }
    }

    private void onChipInflated(final ViewStub stub, final View inflated) {
        // The stub's layout root must be a StockChipView, or this cast throws.
        chipView = (StockChipView) inflated;
    }

    /**
     * Returns without subscribing when the stock id is empty. Otherwise it disposes any live
     * subscription and watches the net-flow stream at the global time-sharing frequency.
     */
    private void watchCapNet() {
        SecuID secuId = viewModel.stock;
        if (TextUtils.isEmpty(secuId.getId())) {
            return;
        }
        if (netDisposable != null && !netDisposable.isDisposed()) {
            netDisposable.dispose();
        }
        // The subscription ends on PAUSE, and onResume starts a new one. The filters pass only
        // data-source emissions that succeeded, and results are delivered on the main thread for
        // view updates.
        QuoteModelHelper.getQuoteManager()
                .beginWatchStream(
                QuoteManager.buildCapNetStream(secuId),
                GlobalSettingManager.get().getTimeSharingFreq())
                .compose(bindUntilEvent(FragmentEvent.PAUSE))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new NextObserver<CapNetStream>() {
                            @Override
                            public void onNext(CapNetStream capNetStream) {
                                super.onNext(capNetStream);
                                renderCapNet(capNetStream);
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                super.onSubscribe(d);
                                // Kept so that the next call can dispose this subscription.
                                netDisposable = d;
                            }
                        });
    }

    /**
     * Formats the amount, enlarges the first decimal number to 18sp, and applies the default
     * typeface to the first character in the range 一 to 龥.
     */
    private SpannableString formatAmount(double d) {
        SpannableString spannableString = new SpannableString(ColorAmountFormatter.format(d));
        applySpan(new AbsoluteSizeSpan(UIUtil.sp2px(18)), "-?\\d+[.]\\d+", spannableString);
        applySpan(new TypefaceSpan("default"), "[一-龥]", spannableString);
        return spannableString;
    }

    /**
     * Does nothing unless the quote info supports chips. Because the stub is made visible first,
     * inflation has assigned chipView before it is used.
     */
    private void updateChipVisibility() {
        QuoteInfo quoteInfo = viewModel.getQuoteInfoLiveData().getValue();
        if (StockFeatureCheck.isChipSupported(quoteInfo)) {
            chipStub.setVisibility(View.VISIBLE);
            int quotePermission = SingleManager.getUserInfo().getQuotePermission(viewModel.stock.getMarket());
            // The permission is read for the stock's market; values 0 and 6 stop here without
            // loading chip data.
            if (quotePermission == 0 || quotePermission == 6) {
                // 若无权限，直接显示权限引导
                chipView.showLevelGuide(viewModel.stock);
                return;
            }
            chipView.dismissLevelGuide();
            viewModel.loadChip();
            // refreshData runs on every resume, so old observers are removed first to keep a
            // single observer on the chip data.
            viewModel.getChipLiveData().removeObservers(this);
            viewModel.getChipLiveData().observe(this, data -> StockCashFlowFragment.this.showChips(data));
        }
    }

    /**
     * Mirrors selectDaily for the weekly tab.
     */
    private void selectWeekly(Function1 pub, View view) {
        aiBinding.tvDaily.setSelected(false);
        aiBinding.tvWeekly.setSelected(true);
        pub.invoke(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cash_flow;
    }

    /**
     * Opens the chip detail screen for the current stock.
     */
    private void openChipDetail(View view) {
        ChipDetailActivity.start(mActivity, viewModel.stock);
    }

    /**
     * Resets the unit label to "--" and draws an empty line chart until net-flow data arrives.
     */
    private void initLineChart(View parent) {
        lineChart = (CapNetLineChart) parent.findViewById(R.id.line_chart);
        trendText = (TextView) parent.findViewById(R.id.tv_trend);
        trendText.setText(getString(R.string.unit_str, "--"));
        showEmptyCapNet();
    }

    /**
     * Same pattern as watchCapNet, for the capital-flow stream; updates go to handleCapFlow.
     */
    private void watchCapFlow() {
        SecuID secuId = viewModel.stock;
        if (TextUtils.isEmpty(secuId.getId())) {
            return;
        }
        if (flowDisposable != null && !flowDisposable.isDisposed()) {
            flowDisposable.dispose();
        }
        QuoteModelHelper.getQuoteManager()
                .beginWatchStream(
                QuoteManager.buildCapFlowStream(secuId),
                GlobalSettingManager.get().getTimeSharingFreq())
                .compose(bindUntilEvent(FragmentEvent.PAUSE))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new NextObserver<CapFlowStream>() {
                            @Override
                            public void onNext(CapFlowStream capFlowStream) {
                                super.onNext(capFlowStream);
                                handleCapFlow(capFlowStream);
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                super.onSubscribe(d);
                                // Kept so that the next call can dispose this subscription.
                                flowDisposable = d;
                            }
                        });
    }

    /**
     * A null stream or null data is ignored, so the charts keep their previous or placeholder
     * state.
     */
    private void handleCapFlow(CapFlowStream stream) {
        if (stream == null || stream.getData() == null) {
            return;
        }
        renderCapFlow(stream.getData());
    }

    @Override
    protected void initBaseView(View parent) {
        super.initBaseView(parent);
        // 嵌套fragment, 使用外层StockDetailFragment来共享viewModel
        Fragment parentFragment = this;
        // Walks up the parent chain and stops at the first StockDetailFragment. If there is none,
        // the loop ends with null and the view model is scoped to this fragment.
        while (parentFragment != null) {
            parentFragment = parentFragment.getParentFragment();
            if (parentFragment instanceof StockDetailFragment) {
                break;
            }
        }
        viewModel =
                new ViewModelProvider((parentFragment == null) ? this : parentFragment).get(StockDetailViewModel.class);

        // These steps run after viewModel is set, because they read viewModel.stock.
        initTurnoverViews(parent);
        initLineChart(parent);
        initChipStub(parent);
        initAiView(parent);
    }

    /**
     * Enables the AI panel only when the stub exists, AI is enabled and the stock is a stand
     * stock. The listener is set before visibility so that onAiInflated runs during inflation.
     */
    private void initAiView(View parent) {
        aiStub = parent.findViewById(R.id.viewStubAI);
        if (aiStub == null) {
            return;
        }
        if (!AiConfig.isAiEnabled()) {
            return;
        }
        if (!viewModel.stock.isStandStock()) {
            return;
        }
        aiStub.setOnInflateListener(this::onAiInflated);
        aiStub.setVisibility(View.VISIBLE);
        parent.findViewById(R.id.layout_ai).setVisibility(View.VISIBLE);
    }

    /**
     * Subscriptions stop on pause, so every resume starts them again.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }
}
