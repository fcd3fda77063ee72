/*
 * Shows one side of an option chain (call or put, chosen by argument) as a RecyclerView list,
 * taking stock, quote and maturity from a shared view model. A one-shot snapshot request fills the
 * adapter whenever the fragment becomes visible, the maturity changes, the first quote arrives or
 * the filter changes. After each snapshot, a watch stream covering the visible rows keeps them
 * updated. Two disposables track the snapshot and the watch separately, and every new request
 * cancels both earlier ones. Hiding the fragment cancels both.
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
import com.fentalor.stock.databinding.FragmentOptionCallBinding
import com.fentalor.stock.module.option.OnScrollListenerWrap
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.option.OptionDecoration
import com.fentalor.stock.module.option.OptionLimitPopup
import com.fentalor.stock.module.option.adapter.OptionAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.ResourceUtils
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.rx.MaybeNextObserver
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import ext.orDefault

class OptionChainFragment : BaseBindFragment<FragmentOptionCallBinding>() {

    /**
     * Defaults to true when there are no arguments or the key is absent, and selects which owner
     * supplies the view model.
     */
    private val activityModeLazy by lazy {
        arguments?.getBoolean(KEY_MODE_ACTIVITY) ?: true
    }

    private val fromTradeLazy by lazy {
        arguments?.getInt(KEY_FROM_TRADE) ?: 0
    }

    /**
     * In activity mode the model comes from the host activity; otherwise from the parent of the
     * parent fragment, so the fragment must sit two levels deep there or the cast throws. Either
     * model is cast to IOptionViewModel.
     */
    private val viewModelLazy by lazy {
        if (isActivityMode()) {
            ViewModelProvider(mActivity as ViewModelStoreOwner).get(OptionChainViewModel::class.java) as IOptionViewModel

        } else {
            val parentFragment = parentFragment?.parentFragment
            ViewModelProvider(parentFragment as ViewModelStoreOwner).get(StockDetailViewModel::class.java) as IOptionViewModel
        }
    }

    /**
     * Built from the adapter's item list, so the first access also creates the adapter.
     */
    private val decorationLazy by lazy {
        OptionDecoration(getAdapter().items)
    }

    private val adapterLazy by lazy {
        OptionAdapter(mActivity, getFromTrade())
    }

    private val layoutManagerLazy by lazy {
        LinearLayoutManager(mActivity)
    }

    /**
     * 展示的option类型
     */
    private var optionType = 2

    /**
     * Matches the popup's default entry of 6.
     */
    private var pageSize = 6

    /**
     * Subscription of the live watch stream started by refreshWatchStream.
     */
    private var watchDisposable: Disposable? = null

    /**
     * Subscription of the snapshot request started by loadOptionChain.
     */
    private var streamDisposable: Disposable? = null

    /**
     * The != false check makes a missing key or a null arguments bundle choose OptionTypeCall;
     * only an explicit false gives OptionTypePut.
     */
    private val dataSource by lazy {
        OptionChainHolder(if (arguments?.getBoolean(KEY_OPTION_TYPE, true) != false) {
            OptionTypeCall()
        } else {
            OptionTypePut()
        })
    }

    private fun isActivityMode() = activityModeLazy

    private fun getViewModel() = viewModelLazy
    private fun getDecoration() = decorationLazy
    private fun getAdapter() = adapterLazy
    private fun getFromTrade() = fromTradeLazy

    fun setStreamDisposable(disposable: Disposable?) {
        this.streamDisposable = disposable
    }

    fun setWatchDisposable(disposable: Disposable?) {
        this.watchDisposable = disposable
    }

    fun getOptionType() = optionType

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    fun setOptionType(optionType: Int) {
        this.optionType = optionType
    }

    /**
     * Cancels only the snapshot request; the watch stream is cancelled by disposeWatchStream.
     */
    fun dispose() {
        this.streamDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private fun disposeWatchStream() {
        this.watchDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_option_call
    }

    /**
     * The lazy layout manager and decoration outlive the view. Detaching them from the old
     * RecyclerView lets a recreated view attach the same layout manager, which can belong to only
     * one RecyclerView at a time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mViewBinding.recyclerView.layoutManager = null
        mViewBinding.recyclerView.removeItemDecoration(getDecoration())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewBinding.tvTitle.text = dataSource.title
        mViewBinding.tvFilter.setOnClickListener {
            showFilterPopup()
        }
        mViewBinding.recyclerView.layoutManager = layoutManager
        mViewBinding.recyclerView.addItemDecoration(getDecoration())
        mViewBinding.recyclerView.adapter = getAdapter()
        mViewBinding.recyclerView.itemAnimator = null
        // Each change of the visible range restarts the watch stream for the new rows.
        mViewBinding.recyclerView.addOnScrollListener(object : OnScrollListenerWrap() {
            override fun onVisibleRangeChanged(firstVisible: Int, lastVisible: Int) {
                super.onVisibleRangeChanged(firstVisible, lastVisible)
                refreshWatchStream(firstVisible, lastVisible)
            }
        })
        // Every maturity change reloads the whole chain with the loading view.
        getViewModel().maturityDateLiveData.observe(viewLifecycleOwner, Observer {
            loadOptionChain(true)
        })

        // loadOptionChain returns early until a quote exists, so the first non-null quote triggers
        // the initial load. Later quotes only redraw decorations when the price moved and the
        // decoration is not locked. setQuoteInfo runs last, so the comparison uses the previous
        // quote.
        getViewModel().optionRelatedQuote.observe(viewLifecycleOwner, Observer {
            if (getDecoration().getQuoteInfo() == null && it != null) {
                loadOptionChain(true)
            } else if (!getDecoration().isLocked()) {
                if (getDecoration().getQuoteInfo()?.quote_data?.now != it?.quote_data?.now) {
                    mViewBinding.recyclerView.invalidateItemDecorations()
                }
            }
            getDecoration().setQuoteInfo(it)
        })
    }

    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            // The loading view and list reset are forced only when the list is empty.
            loadOptionChain(getAdapter().items.size == 0)
        } else {
            // Both streams are cancelled while hidden, so no updates reach an invisible list.
            dispose()
            disposeWatchStream()
        }
    }

    /**
     * Scrolls the row nearest the current price (row 0 if none is found) to just above the middle.
     * For example, a status layout 1000px high, a 120px item and 6dp at density 3 (18px) give an
     * offset of 500 - 120 - 18 = 362px.
     */
    private fun scrollToCurrentPrice() {

        val scrollPrice = getViewModel().optionRelatedQuote.value?.quote_data?.now ?: 0.0

        val index = getAdapter().indexOfPrice(scrollPrice).orDefault(0)

        // A zero height means the layout has not been measured yet, and the offset would be
        // meaningless.
        if (mViewBinding.statusLayout.height <= 0) {
            return
        }

        val offset = mViewBinding.statusLayout.height * 0.5f - resources.getDimensionPixelSize(
            R.dimen.option_chain_item_height
        ) - DensityUtils.dp2px(6f)

        layoutManager.scrollToPositionWithOffset(index, offset.toInt())

    }

    /**
     * Created once and reused. The window is dimmed to 0.8 when the popup is shown and restored to
     * 1 on dismiss. Choosing an entry updates the label, pageSize and optionType, then forces a
     * reload.
     */
    private val filterPopup by lazy {
        val defaultItem = OptionLimitPopup.LimitItem(6, "6", 2)
        val items = listOf(
            defaultItem,
            OptionLimitPopup.LimitItem(20, "20", 2),
            OptionLimitPopup.LimitItem(0, ResourceUtils.getString(R.string.all), 0)
        )
        val optionLimitPopup = OptionLimitPopup(context, items, defaultItem)
        optionLimitPopup.setOnDismissListener {
            DensityUtils.setWindowAlpha(mActivity, 1f)
        }
        optionLimitPopup.setCallback { _, item ->
            item as OptionLimitPopup.LimitItem
            mViewBinding.tvFilter.text = item.label
            setPageSize(item.limit)
            setOptionType(item.type)
            loadOptionChain(true)
        }
        optionLimitPopup
    }

    /**
     * Returns silently when the quote, its quote_data or the stock is missing. A null maturity
     * instead clears the status layout to the success view.
     */
    private fun loadOptionChain(forceShowLoading: Boolean) {
        val quoteInfo = getViewModel().optionRelatedQuote.value ?: return
        val quoteData = quoteInfo.quote_data ?: return
        val quotePrice = quoteData.now
        val stock = getViewModel().optionRelatedStock.value ?: return
        val maturityDate = getViewModel().maturityDateLiveData.value
        val periodType = getViewModel().maturityPeriodTypeLiveData.value ?: 0
        if (maturityDate == null) {
            mViewBinding.statusLayout.showSuccessView()
            return
        }

        // Types other than 2 send a price of 0.0, so the request is not centered on the quote.
        val price = if (optionType == 2) quotePrice else 0.00

        // Besides the stock id and a non-zero maturity, the request is skipped while the fragment
        // is not showing.
        if (TextUtils.isEmpty(stock.id) || maturityDate == 0L || !isShowing) {
            mViewBinding.statusLayout.showSuccessView()
            return
        }
        if (forceShowLoading) {
            mViewBinding.statusLayout.showLoadingView()
        }
        // Both earlier subscriptions are disposed first, so responses from an older request or
        // watch cannot reach the adapter after this one starts.
        dispose()

        disposeWatchStream()
        val optionStream = QuoteManager.buildOptionChainStream(stock, maturityDate, price, pageSize, optionType,periodType)

        val requestStream =
            QuoteModelHelper.getQuoteManager().requestStream<OptionChainStream>(optionStream)

        // Only successful data-source emissions pass. They are delivered on the main thread
        // because the handlers touch views.
        requestStream
            .filter { it.isDataSource }
            .filter { it.isSuccessed }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MaybeNextObserver<OptionChainStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    setStreamDisposable(d)
                }

                override fun onSuccess(t: OptionChainStream) {
                    super.onSuccess(t)
                    // Any type other than 2 puts the decoration into single mode.
                    getDecoration().setSingleMode(getOptionType() != 2)
                    val data = dataSource.convert(t)
                    // A forced load replaces the list; otherwise the new rows are added after the
                    // existing ones.
                    if (forceShowLoading) {
                        getAdapter().items.clear()
                    }
                    if (data?.isNotEmpty() == true) {
                        getAdapter().items.addAll(data)
                    }

                    if (getAdapter().items.size == 0) {
                        mViewBinding.statusLayout.showEmptyView()
                    } else {
                        mViewBinding.statusLayout.showSuccessView()
                    }

                    // The list is centered on the price only after a forced load, so a silent
                    // refresh keeps the user's scroll position.
                    if (forceShowLoading) {
                        scrollToCurrentPrice()
                    }

                    // Posting waits for the new items to be laid out, so the first and last
                    // visible positions are real. The refresh frequency is passed as the watch
                    // delay.
                    mViewBinding.recyclerView.post {
                        val layoutManager = mViewBinding.recyclerView.layoutManager as? LinearLayoutManager
                        layoutManager?.let {
                            refreshWatchStream(
                                it.findFirstVisibleItemPosition(),
                                it.findLastVisibleItemPosition(),
                                GlobalSettingManager.get().getRankPallFreq()
                            )
                        }
                    }
                }

            })
    }

    private val layoutManager
        get() = layoutManagerLazy


    private fun showFilterPopup() {
        filterPopup.showAsDropDown(mViewBinding.tvFilter)
        DensityUtils.setWindowAlpha(mActivity, 0.8f)
    }

    /**
     * Starts a watch stream for the visible rows. It rejects ranges that fall outside the list or
     * where lastVisible is not greater than firstVisible.
     */
    fun refreshWatchStream(firstVisible: Int, lastVisible: Int, delay: Int = 0) {
        val stock = getViewModel().optionRelatedStock.value ?: return
        val maturityDate = getViewModel().maturityDateLiveData.value ?: return
        val periodType = getViewModel().maturityPeriodTypeLiveData.value ?: 0
        val items = getAdapter().items

        if (firstVisible < 0 || firstVisible >= items.size ||
            lastVisible >= items.size ||
            lastVisible <= firstVisible
        ) {
            return
        }

        val quotePrice = getViewModel().optionRelatedQuote.value?.quote_data?.now
        // With type 2 the watch centers on the quote price; otherwise it starts at the first
        // visible row's strike, falling back to 0.0 when either is null.
        val price = if (optionType == 2) {
            quotePrice
        } else {
            items[firstVisible]?.strikePrice ?: 0.00
        } ?: 0.00

        // Otherwise the count is the visible span; for example, rows 4 to 11 give 11 - 4 + 1 = 8.
        val count = if (optionType == 2) {
            pageSize
        } else {
            lastVisible - firstVisible + 1
        }


        if (TextUtils.isEmpty(stock.id) || maturityDate == 0L || !isShowing) {
            return
        }

        disposeWatchStream()
        val optionStream = QuoteManager.buildOptionChainStream(stock, maturityDate, price, count, optionType,periodType)

        // Polls at the global refresh frequency, and the first request waits for the given delay.
        val requestStream = QuoteModelHelper.getQuoteManager()
            .beginWatchStream<OptionChainStream>(optionStream, GlobalSettingManager.get().getRankPallFreq(), delay)

        requestStream
            .filter { it.isDataSource }
            .filter { it.isSuccessed }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<OptionChainStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    setWatchDisposable(d)
                }

                override fun onNext(t: OptionChainStream) {
                    super.onNext(t)
                    val data = dataSource.convert(t)
                    if (data.isNullOrEmpty()) {
                        return
                    }
                    // With type 2, each update replaces the whole item list with the converted
                    // rows.
                    if (getOptionType() == 2) {
                        getAdapter().items.replaceAll(data!!)
                    } else {
                        getAdapter().items.addAll(data!!)
                    }
                }

            })
    }

    companion object {
        const val KEY_MODE_ACTIVITY = "KEY_MODE_ACTIVITY"
        private const val KEY_FROM_TRADE = "from_trade"
        private const val KEY_OPTION_TYPE = "KEY_OPTION_TYPE"
    }
}
