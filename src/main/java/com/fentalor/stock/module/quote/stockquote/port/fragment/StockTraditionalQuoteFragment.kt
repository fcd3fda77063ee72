/*
 * Shows one stock's quote page in a traditional layout and keeps its sub-views in step with the
 * shared view model. Fixed views (basic, pankou, chart, deal, index) get the view model at setup.
 * The broker, broker-bmp and tick views sit in ViewStubs and are captured by inflate listeners
 * when first made visible. Each PageModel emission goes through onPageModelChanged, which shows
 * stubs, hooks inflated views to quote LiveData and adds the cash-flow and analyze child
 * fragments. Quote observers are attached in onResume and dropped in onPause. Scroll offset
 * toggles pull-to-refresh, and RxBus StockFilter and GradeEvent events trigger a reload or a grade
 * update.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import bsq.PageModel
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentTraditionalQuoteBinding
import com.fentalor.stock.module.quote.stockquote.StockCashFlowFragment
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.views.ObservableScrollView
import com.fentalor.stock.module.quote.view.stockdetail.StockBrokerBmpView
import com.fentalor.stock.module.quote.view.stockdetail.StockBrokerTraditionalView
import com.fentalor.stock.module.quote.view.stockdetail.StockExtraPankouTraditionalView
import com.fentalor.stock.module.quote.view.stockdetail.StockTickTraditionalView
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.YXUtils
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import feature.StockFeatureCheck
import tth.GradeEvent
import tth.StockFilter
import com.trello.rxlifecycle4.android.FragmentEvent
import feature.FeatureSwitch

class StockTraditionalQuoteFragment : BaseQuoteFragment<FragmentTraditionalQuoteBinding>() {

    /**
     * Null until brokerStub inflates; assigned only by the listener set in initBrokerView.
     */
    private var brokerView: StockBrokerTraditionalView? = null
    /**
     * Null until brokerBmpStub inflates; assigned by the listener in initBrokerBmpStub.
     */
    private var brokerBmpView: StockBrokerBmpView? = null

    /**
     * Null until tickStub inflates; assigned by the listener in initTickViewStub, which also sets
     * up its delay notice.
     */
    private var tickView: StockTickTraditionalView? = null

    private var extraPankouView: StockExtraPankouTraditionalView? = null


    companion object {
        fun createInstance(): StockTraditionalQuoteFragment {
            val fragment = StockTraditionalQuoteFragment()
            return fragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_traditional_quote
    }

    /**
     * The stub inflate listeners must be registered before any stub is made visible, because
     * making a ViewStub VISIBLE inflates it and fires the listener only once; a listener set later
     * would never capture the view.
     */
    override fun initBaseView(view: View) {
        super.initBaseView(view)

        initRefreshClick()
        initPankouView()
        initChartView()
        initIndexView()
        initDealView()
        initBrokerView()
        initBrokerBmpStub()
        initTickViewStub()

        // Any StockFilter event forces a reload. The subscription is disposed automatically at
        // DESTROY_VIEW.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, StockFilter::class.java, FragmentEvent.DESTROY_VIEW)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<StockFilter> {
                override fun accept(filter: StockFilter) {
                    onRefresh()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike the StockFilter subscription, no end event is passed, so the subscription is
        // bound to the fragment's lifecycle rather than ending at DESTROY_VIEW.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, GradeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<GradeEvent>() {
                override fun onNext(t: GradeEvent) {
                    super.onNext(t)
                    mViewBinding.pankouView.updateGrade(t.grade)
                }
            })
    }

    /**
     * removeObservers(viewLifecycleOwner) drops every observer this owner has on these two
     * LiveData, including those added by updateBrokerViews and updateTickDelay; onResume re-adds
     * the ones still needed.
     */
    override fun onPause() {
        super.onPause()
        (mViewBinding)?.scrollView?.setOnScrollListener(null)
        mViewBinding?.run {
            viewModel.quoteInfoLiveData(stockKey()).removeObservers(viewLifecycleOwner)
            viewModel.quoteSourceLiveData.removeObservers(viewLifecycleOwner)
        }
    }

    override fun onResume() {
        super.onResume()
        // Without a binding there are no views to attach, so nothing is observed and the quote
        // level is not refreshed.
        val binding = mViewBinding ?: return

        binding.scrollView.setOnScrollListener(scrollListener)

        // Each sub-view registers its own observer; a LiveData that already holds a value delivers
        // it to each new active observer, so views repaint right after resume.
        val quoteInfoLiveData = viewModel.quoteInfoLiveData(stockKey())
        quoteInfoLiveData.observe(viewLifecycleOwner, binding.basicView.quoteInfoObserver)
        quoteInfoLiveData.observe(viewLifecycleOwner, binding.pankouView.quoteInfoObserver)
        quoteInfoLiveData.observe(viewLifecycleOwner, binding.chartView.quoteInfoObserver)
        quoteInfoLiveData.observe(viewLifecycleOwner, binding.dealView.quoteInfoObserver)
        quoteInfoLiveData.observe(viewLifecycleOwner, Observer<QuoteInfo> { quoteInfo ->
            val chartHeight = if (StockFeatureCheck.needsTallChart(quoteInfo)) {
                DensityUtils.dp2px(215f)
            } else {
                DensityUtils.dp2px(120f)
            }
            val params = mViewBinding.chartContainer
            // Layout params are reassigned only on a real change, since each assignment asks for a
            // new layout and this observer runs on every quote update.
            if (params.layoutParams.height != chartHeight) {
                val layoutParams = params.layoutParams
                layoutParams.height = chartHeight
                params.layoutParams = layoutParams
            }
        })
        // The tick view follows quoteSourceLiveData rather than quoteInfo, and only once its stub
        // has been inflated.
        tickView?.quoteInfoObserver?.let {
            viewModel.quoteSourceLiveData.observe(viewLifecycleOwner, it)
        }

        // Only the broker variant that updateBrokerViews left visible is observed again; an
        // uninflated or hidden one gets no updates.
        if (brokerView != null && brokerView?.visibility == View.VISIBLE) {
            brokerView?.let {
                viewModel.quoteInfoLiveData(stockKey()).observe(viewLifecycleOwner, it.quoteInfoObserver)
            }
        }
        if (brokerBmpView != null && brokerBmpView?.visibility == View.VISIBLE) {
            brokerBmpView?.let {
                viewModel.quoteInfoLiveData(stockKey()).observe(viewLifecycleOwner, it.quoteInfoObserver)
            }
        }
        if (extraPankouView != null && extraPankouView?.visibility == View.VISIBLE) {
            extraPankouView?.let {
                viewModel.quoteInfoLiveData(stockKey()).observe(viewLifecycleOwner, it.quoteInfoObserver)
            }
        }
        viewModel.refreshQuoteLevel()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.levelLiveData
        // Loading starts here; the PageModel observer then decides which stubs and child fragments
        // appear.
        viewModel.loadQuoteInfo()
        viewModel.pageModelLiveData.observe(viewLifecycleOwner, pageModelObserver)
    }

    private fun initPankouView() {
        mViewBinding.run {
            pankouView.setViewModel(viewModel)
        }
    }

    private fun initChartView() {
        mViewBinding.run {
            chartView.setViewModel(viewModel)
            lifecycle.addObserver(mViewBinding.chartView)
        }
    }

    private fun initDealView() {
        mViewBinding.run {
            dealView.setViewModel(viewModel)
        }
    }

    private fun initIndexView() {
        mViewBinding.run {
            // Without the feature the index view is hidden and is never registered for lifecycle
            // callbacks.
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HK_INDEX)) {
                lifecycle.addObserver(indexView)
            } else {
                indexView.visibility = View.GONE
            }
        }
    }

    private fun initRefreshClick() {
        mViewBinding.run {
            basicView.quoteRefreshView.setOnClickListener {
                // Writing null is used purely as a signal; observers of this LiveData receive null
                // on each click, and setValue is fine here because clicks arrive on the main
                // thread.
                viewModel.quoteRefreshLiveData().value = null
            }
        }
    }

    private fun initBrokerView() {
        mViewBinding?.brokerStub?.setOnInflateListener { _, inflated ->
            brokerView = inflated as StockBrokerTraditionalView
        }
    }

    private fun initBrokerBmpStub() {
        mViewBinding?.brokerBmpStub?.setOnInflateListener { _, inflated ->
            brokerBmpView = inflated as StockBrokerBmpView
        }
    }

    private fun initTickViewStub() {
        mViewBinding?.tickStub?.setOnInflateListener { _, inflated ->
            tickView = inflated as StockTickTraditionalView
            lifecycle.addObserver(tickView!!)

            tickView?.setViewModel(viewModel)

            // The delay notice uses whatever PageModel is current at inflation; when none has
            // arrived yet, the page counts as not realtime and the notice is shown.
            val pageModel = viewModel.pageModelLiveData.value
            if (pageModel != null && pageModel.isRealtime()) {
                tickView?.findViewById<View>(R.id.layout_tick_detail_delay)?.visibility = View.GONE
            } else {
                tickView?.findViewById<View>(R.id.layout_tick_detail_delay)?.apply {
                    visibility = View.VISIBLE
                }?.run {
                    val text = findViewById<TextView>(R.id.text_tick_record_more)
                    text.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                    text.text = ResourceUtils.getString(R.string.get_more_about)
                    text.setOnClickListener { showDelayTip(it) }
                }
            }
        }
    }

    private fun updateTickDelay(pageModel: PageModel) {
        // On the first call this inflates the stub, which runs the inflate listener synchronously,
        // so tickView is already set by the next check.
        mViewBinding?.tickStub?.visibility = View.VISIBLE
        if (tickView != null) {
            // Repeating observe with the same observer and owner is ignored by LiveData, so
            // calling this on every PageModel emission does not add duplicates.
            viewModel.quoteSourceLiveData.observe(viewLifecycleOwner, tickView!!.quoteInfoObserver)
        }

        // Realtime pages hide the delay notice; otherwise it is shown with an underlined link that
        // opens the delay dialog.
        if (pageModel.isRealtime()) {
            tickView?.findViewById<View>(R.id.layout_tick_detail_delay)?.visibility = View.GONE
        } else {
            tickView?.findViewById<View>(R.id.layout_tick_detail_delay)?.apply {
                visibility = View.VISIBLE
            }?.run {
                val text = findViewById<TextView>(R.id.text_tick_record_more)
                text.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                text.text = ResourceUtils.getString(R.string.get_more_about)
                text.setOnClickListener { showDelayTip(it) }
            }
        }
    }

    /**
     * Confirming goes on to login or the market quotes page; cancelling only closes the dialog.
     */
    private fun showDelayTip(view: View) {
        Tip.showConfirmCancelDialog(
            requireActivity(),
            ResourceUtils.getString(R.string.bmp_delay_quote_info),
            ResourceUtils.getString(R.string.to_know),
            { openLoginOrTrade(view) },
            ResourceUtils.getString(R.string.cancel),
            {
                // do nothing
            }
        )
    }

    private fun openLoginOrTrade(view: View) {
        // Users who are not logged in are sent to login first; logged-in users go straight to the
        // market quotes page with the "hk" argument.
        if (!SingleManager.getUserInfo().isLogin()) {
            LoginActivity.start(mActivity)
        } else {
            YXUtils.openMarketingQuotes(mActivity, "hk")
        }
    }

    private fun updateAnalyzeFragment(pageModel: PageModel) {
        // the analyze fragment is only added once
        if (analyzeFragment != null) {
            return
        }
        if (pageModel.isAnalyzeVisible()) {
            // US stock options get OptionAnalyzeFragment and every other stock gets
            // AnalyzeFragment.
            analyzeFragment = if (viewModel.stock.isUSStockOpt) {
                OptionAnalyzeFragment()
            } else {
                AnalyzeFragment()
            }
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_analyze, analyzeFragment!!)
                .commitNowAllowingStateLoss()
        }
    }

    private fun updateBrokerViews(pageModel: PageModel) {
        // Broker queue takes precedence over broker hold; when neither applies nothing changes, so
        // a view shown by an earlier PageModel stays as it was.
        if (pageModel.isBrokerQueue()) {
            mViewBinding?.brokerStub?.visibility = View.VISIBLE
            if (brokerView != null) {
                viewModel.quoteInfoLiveData(stockKey()).observe(viewLifecycleOwner, brokerView!!.quoteInfoObserver)
            }
            if (brokerBmpView != null) {
                // Hides the other variant only if it was inflated earlier; an uninflated stub has
                // nothing to hide.
                brokerBmpView?.visibility = View.GONE
            }
        } else if (FeatureSwitch.isEnabled(Feature.STOCK_BROKER_HOLD)) {
            // show broker
            mViewBinding?.brokerBmpStub?.visibility = View.VISIBLE
            if (brokerBmpView != null) {
                viewModel.quoteInfoLiveData(stockKey()).observe(viewLifecycleOwner, brokerBmpView!!.quoteInfoObserver)
            }
            if (brokerView != null) {
                brokerView?.visibility = View.GONE
            }

        }
    }

    private fun updateCashFlowFragment(pageModel: PageModel) {
        mViewBinding?.run {
            // The container stub follows the flag even when the fragment itself does not change.
            cashFlowStub.visibility =
                if (pageModel.isCashFlowVisible()) View.VISIBLE else View.GONE
        }

        // The tag lets an existing cash-flow fragment be found and reused instead of added again,
        // for example after the view is recreated.
        val fragment = childFragmentManager.findFragmentByTag("TAG_CASH")
        if (pageModel.isCashFlowVisible()) {
            if (fragment == null) {
                childFragmentManager.beginTransaction()
                    .replace(R.id.container_cash_flow, StockCashFlowFragment(), "TAG_CASH")
                    .commitNowAllowingStateLoss()
            } else {
                childFragmentManager.beginTransaction()
                    .show(fragment)
                    .commitNowAllowingStateLoss()
            }
        } else if (!pageModel.isCashFlowVisible() && fragment != null) {
            childFragmentManager.beginTransaction()
                .remove(fragment)
                .commitNowAllowingStateLoss()
        }
    }

    /**
     * Last vertical offset from the scroll listener; zero or less means the page is at its top.
     */
    private var scrollY = 0

    /**
     * Kept as one field so the same observer instance is registered in onViewCreated.
     */
    private val pageModelObserver = Observer<PageModel> {
        onPageModelChanged(it)
    }


    private val scrollListener: ObservableScrollView.ScrollListener = object : ObservableScrollView.ScrollListener {
        override fun onScrollChange(scrollView: ObservableScrollView?, scrolling: Boolean, x: Int, y: Int, oldx: Int, oldy: Int) {
            onScrollChanged(scrollView, x, y, oldx, oldy)
        }

        override fun onScrollStateChanged(scrollView: ObservableScrollView?, state: Int) {

        }

        // The offset is also forwarded to the activity's scroll host when the page sits in a
        // StockDetailActivity.
        fun onScrollChanged(scrollView: ObservableScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
            scrollY = y
            notifyRefreshEnableChanged()
            if (mActivity is StockDetailActivity) {
                (mActivity as StockDetailActivity).scrollHost().scrollListener.onScrollChange(scrollView, x, y, oldx, oldy)
            }
        }
    }

    private fun notifyRefreshEnableChanged() {
        // Pull-to-refresh is enabled only while the page is scrolled to its top.
        viewModel.refreshEnabledLiveData.value = scrollY <= 0
    }

    private fun onRefresh() {
        // Marks the deal and broker-bmp views as needing a new request and clears the tick view's
        // market status; views not yet inflated are skipped by the safe calls.
        tickView?.marketStatus = null
        brokerBmpView?.setNeedRequest(true)
        mViewBinding.run {
            dealView.setNeedRequest(true)
        }
    }

    /**
     * Broker and tick stubs are handled before the child fragments; each step reads only the given
     * PageModel.
     */
    private fun onPageModelChanged(pageModel: PageModel) {
        updateBrokerViews(pageModel)
        updateTickDelay(pageModel)
        updateCashFlowFragment(pageModel)
        updateAnalyzeFragment(pageModel)
    }
}
