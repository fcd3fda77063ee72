/*
 * Shows one side (call or put) of an option chain for the stock and maturity held in a shared view
 * model. Observers on maturity date, chain length and the underlying quote call
 * requestOptionChain, which fetches one page, replaces the sorted list, may scroll near the
 * current price, then posts a call to loadVisibleRange. loadVisibleRange opens a live watch stream
 * for the rows on screen and adds each push into the same sorted list. Only one stream is kept in
 * streamDisposable; it is disposed before each new request and when the fragment is hidden.
 * streamMode and pageCount are shared by both paths, and a linked horizontal scroll view makes
 * every row scroll sideways together.
 */
package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptionChainCallPutBinding
import com.fentalor.stock.module.option.OnScrollListenerWrap
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.option.OptionDecoration
import com.fentalor.stock.module.option.adapter.OptionChainAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.views.linkscroll.LinkHorizontalScrollView
import com.fentalor.stock.views.linkscroll.LinkScrollCallBack
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.SingleNextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import com.trello.rxlifecycle4.android.FragmentEvent

class OptionChainCallPutFragment : BaseChainFragment<FragmentOptionChainCallPutBinding>() {

    /**
     * 1 selects calls and 2 puts, as written by newInstance; 1 is used only when arguments are
     * null, while a bundle without the key gives 0, which reads as put.
     */
    private val optionType: Int by lazy {
        arguments?.getInt("key_option_type") ?: 1
    }

    /**
     * True reads the hosting activity's OptionChainViewModel, false the grandparent fragment's
     * StockDetailViewModel; both are used through IOptionViewModel so the rest of the fragment
     * reads the same LiveData either way.
     */
    private val modeActivity: Boolean by lazy {
        arguments?.getBoolean("KEY_MODE_ACTIVITY") ?: true
    }

    private val fromTrade: Int by lazy {
        arguments?.getInt("from_trade") ?: 0
    }

    /**
     * Built on first access from mViewBinding, so it must not be touched before the binding
     * exists.
     */
    private val adapter: OptionChainAdapter by lazy {
        OptionChainAdapter(mViewBinding.recyclerView)
    }

    private val viewModel: IOptionViewModel by lazy {
        return@lazy if (modeActivity)
            ViewModelProvider(mActivity as ViewModelStoreOwner)[OptionChainViewModel::class.java] as IOptionViewModel
        else
            ViewModelProvider(parentFragment?.parentFragment as ViewModelStoreOwner)[StockDetailViewModel::class.java] as IOptionViewModel
    }

    /**
     * Subscription of the live stream opened in loadVisibleRange, kept so it can be cancelled
     * before the next request or when hidden.
     */
    private var streamDisposable: Disposable? = null
    // 请求模式：pageCount 为 0 时为 0，否则为 2
    private var streamMode = 2
    /**
     * Rows requested per page, seeded from shared prefs in getBundleData and replaced by each
     * optionChainLen update.
     */
    private var pageCount: Int = 0
    /**
     * The first non-null quote, while the decoration still has none, starts the initial chain
     * request; later quotes only redraw decorations when the decoration is unlocked and the price
     * moved, e.g. stored now 10.0 and new now 10.5 redraws, 10.0 again does not. A null quote sets
     * the adapter price to 0.0.
     */
    private val quoteObserver = Observer<QuoteInfo?> {
        if (decoration.getQuoteInfo() == null && it != null) {
            requestOptionChain()
        } else if (!decoration.isLocked()) {
            val decorationQuoteNow = decoration.getQuoteInfo()?.quote_data?.now
            val currentQuoteNow = it?.quote_data?.now
            if (decorationQuoteNow != currentQuoteNow) {
                mViewBinding.recyclerView.invalidateItemDecorations()
            }
        }
        // Must come after the comparison above, otherwise the old and new prices would always
        // match.
        decoration.setQuoteInfo(it)
        adapter.setCurrentPrice(it?.quote_data?.now ?: 0.0)
    }

    /**
     * Any maturity change reloads the whole chain.
     */
    private val maturityDateObserver = Observer<Long?> { requestOptionChain() }

    /**
     * Shares the adapter's sorted list, so it reads the same rows the adapter shows.
     */
    private val decoration: OptionDecoration by lazy {
        OptionDecoration(adapter.getSortedList())
    }

    /**
     * Updates count and mode together before reloading, e.g. 0 gives mode 0 and 20 gives mode 2
     * with 20 rows.
     */
    private val chainLenObserver =
        Observer<Int> { it ->
            pageCount = it
            streamMode = if (pageCount == 0) 0 else 2
            requestOptionChain()
        }

    /**
     * Restores the saved page count; with no saved value it is 0 and the mode becomes 0.
     */
    override fun getBundleData() {
        super.getBundleData()
        pageCount = SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 0)
        streamMode =
            if (pageCount == 0) 0 else 2
    }

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
    }

    /**
     * Adapter and decoration are fragment fields and outlive the view, so the recycler's
     * references to them are dropped here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mViewBinding.recyclerView.apply {
            layoutManager = null
            itemAnimator = null
            removeItemDecoration(decoration)
        }
        viewModel.optionChainLen.removeObserver(chainLenObserver)
    }

    /**
     * The recycler, scroll linking and reload listener are set up before the LiveData observers,
     * so any callback they fire finds a configured list.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        adapter.setOptionType(optionType)
        mViewBinding.loadingLayout
            .getEmptyTextView().text = ResourceUtils.getString(R.string.empty_default)
        mViewBinding.recyclerView.apply {
            itemAnimator = null
            adapter = this@OptionChainCallPutFragment.adapter
            layoutManager = LinearLayoutManager(mActivity)
            addItemDecoration(decoration)
            linkScrollView(mViewBinding.horizontalScrollView)
            // Each change of visible rows goes through watchVisibleRange, which restarts the live
            // stream for the rows now on screen.
            addOnScrollListener(object : OnScrollListenerWrap() {
                override fun onVisibleRangeChanged(firstVisible: Int, lastVisible: Int) {
                    watchVisibleRange(firstVisible, lastVisible)
                }
            })
            // Opens the detail page of the tapped contract; if newStock returns null nothing
            // happens.
            setOnClickCallBack { position ->
                val data = this@OptionChainCallPutFragment.adapter.getSortedList().get(position) as OptionChainData
                Stock.newStock(data.market, data.code, data.name)?.let {
                    StockDetailActivity.startActivity(mActivity, it)
                }
            }
        }
        // Forwards the header scroller's movement to the recycler so each row's horizontal content
        // follows it.
        mViewBinding.horizontalScrollView.setScrollCallBack(object : LinkScrollCallBack {
            override fun onScroll(view: LinkHorizontalScrollView, scrollX: Int) {
                mViewBinding.recyclerView.synScroll(view, scrollX)
            }

            override fun onScrollStart(view: LinkHorizontalScrollView) {
                mViewBinding.recyclerView.onScrollStart(view)
            }

            override fun onScrollEnd() {
                mViewBinding.recyclerView.onScrollEnd()
            }
        })
        mViewBinding.loadingLayout.setOnReloadListener {
            requestOptionChain()
        }
        viewModel.maturityDateLiveData.observe(viewLifecycleOwner, maturityDateObserver)
        viewModel.optionChainLen.observe(viewLifecycleOwner, chainLenObserver)
        viewModel.optionRelatedQuote.observe(viewLifecycleOwner, quoteObserver)
    }

    /**
     * Hiding stops the live stream; showing again reloads when the list is empty, or else restarts
     * the stream for the rows currently on screen.
     */
    override fun onVisibleChange(isVisibleToUser: Boolean) {
        super.onVisibleChange(isVisibleToUser)
        if (!isVisibleToUser) {
            streamDisposable?.dispose()
        } else {
            if (adapter.getSortedList().size() == 0)
                requestOptionChain()
            else {
                val lm = mViewBinding.recyclerView.layoutManager as? LinearLayoutManager
                lm?.let {
                    watchVisibleRange(
                        it.findFirstVisibleItemPosition(),
                        it.findLastVisibleItemPosition()
                    )
                }
            }
        }
    }

    /**
     * Ranges outside the list or with last not greater than first are ignored, so -1 from an empty
     * layout or a single visible row opens no stream. Example with 30 rows, first 5 and last 14:
     * mode 0 asks from the strike of row 5 with limit 10; mode 2 asks from the quote price with
     * limit pageCount.
     */
    override fun loadVisibleRange(first: Int, last: Int, maturityPeriodType: Int?) {
        val stock = viewModel.optionRelatedStock.value ?: return
        val maturityDate = viewModel.maturityDateLiveData.value ?: return
        val optionPeriodType = viewModel.maturityPeriodTypeLiveData.value ?: 0
        val list = adapter.getSortedList()
        if (first < 0 || first >= list.size() || last >= list.size() || last <= first)
            return

        val quote = viewModel.optionRelatedQuote.value
        val price = if (streamMode == 2) {
            quote?.quote_data?.now ?: 0.0
        } else {
            (list[first] as OptionChainData?)?.getStrikePrice() ?: 0.0
        }
        val limit = if (streamMode == 2) pageCount else last - first + 1

        // The stream opens only for a non-empty stock id, a set maturity date and while showing;
        // the previous stream is disposed first, and only pushes that pass both the data-source
        // and success filters reach onNext.
        if (!TextUtils.isEmpty(stock.id) && maturityDate != 0L && isShowing) {
            streamDisposable?.dispose()
            QuoteModelHelper.getQuoteManager().beginWatchStream(
                QuoteManager.buildOptionChainStream(
                    stock, maturityDate, price, limit,
                    streamMode, optionPeriodType
                ),
                GlobalSettingManager.get().rankPallFreq,
                maturityPeriodType ?: 0
            )
                .filter(OptionChainDataSourceFilter)
                .filter(
                    OptionChainSuccessFilter
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NextObserver<OptionChainStream>() {
                    // Adds the chosen side without clearing first, so pushes are merged into the
                    // rows loaded by requestOptionChain.
                    override fun onNext(t: OptionChainStream) {
                        super.onNext(t)
                        adapter.getSortedList()
                            .addAll(
                                if (optionType == 1) t.call else t.put
                            )
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        streamDisposable = d
                    }
                })
        }
    }

    /**
     * 一次请求chainLen个期权链合约。
     */
    private fun requestOptionChain() {
        // Returns without loading when the quote price, stock or maturity is missing, which is why
        // quoteObserver retries once the first quote arrives.
        val quote = viewModel.optionRelatedQuote.value
        val price = quote?.quote_data?.now ?: return
        val stock = viewModel.optionRelatedStock.value ?: return
        val maturityDate = viewModel.maturityDateLiveData.value ?: return
        val optionPeriodType = viewModel.maturityPeriodTypeLiveData.value ?: 0
        val list = adapter.getSortedList()
        // Clears rows from any previous request while the fragment is added but not showing.
        if (isAdded && !isShowing && maturityDate != 0L)
            list.clear()
        // Mode 2 centres the request on the current quote price; mode 0 sends 0.0.
        val requestPrice =
            if (streamMode == 2) price else 0.0
        if (TextUtils.isEmpty(stock.id) || maturityDate == 0L) return
        streamDisposable?.dispose()
        updateShowLoading(true)
        mViewBinding.loadingLayout.showLoadingView()
        // A one-shot request whose subscription ends at the fragment's PAUSE event.
        QuoteModelHelper.getQuoteManager().requestStream(
            QuoteManager.buildOptionChainStream(
                stock, maturityDate, requestPrice, pageCount,
                streamMode, optionPeriodType
            )
        )
            .compose(bindUntilEvent(FragmentEvent.PAUSE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleNextObserver<OptionChainStream>() {
                override fun onSuccess(t: OptionChainStream) {
                    super.onSuccess(t)
                    val newCall = t.call
                    val newPut = t.put
                    // A response is applied only when both sides exist with equal length, e.g. 20
                    // calls and 19 puts are discarded and the current rows stay.
                    if (newCall != null && newPut != null && newCall.size == newPut.size) {
                        adapter.getSortedList().clear()
                        adapter.getSortedList()
                            .addAll(if (optionType == 1) t.call else t.put)
                        if (shouldScrollToPrice()) {
                            scrollToCurrentPrice()
                        }
                        // Posted so the recycler lays out the new rows first and the visible
                        // positions refer to them.
                        mViewBinding.recyclerView.post {
                            val linear = mViewBinding.recyclerView.layoutManager as? LinearLayoutManager
                            linear?.let {
                                loadVisibleRange(
                                    it.findFirstVisibleItemPosition(),
                                    it.findLastVisibleItemPosition(),
                                    GlobalSettingManager.get().rankPallFreq
                                )
                            }
                        }
                    }
                    // With no rows the empty view is shown; otherwise the horizontal scroller is
                    // flung back and the content shown.
                    if (adapter.getSortedList()
                            .size() == 0
                    ) mViewBinding.loadingLayout.showEmptyView() else {
                        mViewBinding.horizontalScrollView.flingBack()
                        mViewBinding.loadingLayout.showSuccessView()
                    }
                }

                // Without network the timeout view is shown; otherwise existing rows are kept and
                // the empty or success view chosen by their count.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (!NetUtil.isNetWorkConnected(
                            mActivity
                        )
                    ) {
                        mViewBinding.loadingLayout.showTimeoutView()
                    } else {
                        if (adapter.getSortedList()
                                .size() == 0
                        ) mViewBinding.loadingLayout.showEmptyView() else mViewBinding.loadingLayout.showSuccessView()
                    }
                }
            })
    }

    /**
     * Places the row for the adapter's anchor price (row 0 when not found) at half the loading
     * layout's height minus 41dp, e.g. height 1000px at density 2 gives an offset of 500 - 82 =
     * 418px; skips when the layout is not yet measured.
     */
    private fun scrollToCurrentPrice() {
        val skltMinPrice = adapter.getAnchorPrice()
        val first = adapter.findPositionByPrice(skltMinPrice).coerceAtLeast(0)
        var maxHeight = mViewBinding.loadingLayout.height
        if (maxHeight <= 0) return
        val scrollTo: Float = maxHeight * 0.5f - UIUtil.dip2px(41.0f)
        val lm = mViewBinding.recyclerView.layoutManager as LinearLayoutManager
        lm.scrollToPositionWithOffset(
            first, scrollTo.toInt()
        )
    }

    companion object {
        /**
         * Writes the same keys read by the lazy properties above, mapping isCall to 1 and
         * otherwise 2.
         */
        fun newInstance(
            isCall: Boolean,
            modeActivity: Boolean,
            fromTrade: Int
        ): OptionChainCallPutFragment {
            val fragment =
                OptionChainCallPutFragment()
            val bundle = Bundle()
            bundle.putInt("key_option_type", if (isCall) 1 else 2)
            bundle.putBoolean("KEY_MODE_ACTIVITY", modeActivity)
            bundle.putInt("from_trade", fromTrade)
            fragment.arguments = bundle
            return fragment
        }
    }
}
