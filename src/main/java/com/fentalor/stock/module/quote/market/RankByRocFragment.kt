/*
 * Shows a ranking list for one market as a sliding window of rows fed by a live multi-rank quote
 * stream, and re-requests the window when the user scrolls, changes the sort column, switches
 * account, retries or returns to the page. Every trigger ends in loadRankData, which drops the
 * previous subscription and builds a stream from market, plate code, sortType, sort order,
 * pageOffset and pageSize. Emissions are filtered for success and for a window start equal to the
 * current pageOffset, turned into rankItems and totalCount by buildItems, and then handed to the
 * adapter. The scroll listener and the stream callbacks share pageOffset, totalCount and
 * rankItems, and a hidden fragment disposes its stream.
 */
package com.fentalor.stock.module.quote.market

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.bean.market.RankItem
import com.fentalor.stock.databinding.FragmentRankRocBinding
import com.fentalor.stock.module.quote.market.adapter.RankByRocAdapter
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.stream.MultipleRankStream

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate

import java.util.concurrent.TimeUnit

import kotlin.math.max

/**
 * Open so subclasses can supply their own plate code through getPlateCode and read sortType and
 * isDescending.
 */
open class RankByRocFragment : RankFragment<FragmentRankRocBinding>() {

    companion object {
        @JvmStatic
        fun newInstance(market: String, isNorth: Boolean): RankByRocFragment {
            val fragment = RankByRocFragment()
            val bundle = Bundle()
            bundle.putString("market", market)
            bundle.putBoolean("isNorth", isNorth)
            fragment.setArguments(bundle)
            return fragment
        }

    }

    private var state_layout: StateLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: RankByRocAdapter? = null
    private var titleContainer: LandTitleContainer? = null

    /**
     * The live rank subscription; loadRankData disposes it before replacing it, and
     * onVisibleChange disposes it when the page is hidden.
     */
    private var watchDisposable: Disposable? = null
    /**
     * Set from the title's order type (2 means true); loadRankData sends 0 for true and 1
     * otherwise.
     */
    @JvmField protected var isDescending = false
    /**
     * Always true here, so totalCount comes from the server total rather than max(rows, 20).
     */
    private var useServerTotal = true
    /**
     * Stays 0 until the first page arrives, so the scroll listener does no windowing before data
     * exists.
     */
    private var totalCount: Int = 0

    /**
     * Written on scroll, reset and sort paths, and read inside the stream filter to drop pages
     * requested for an older window.
     */
    @Volatile
    private var pageOffset: Int = 0
    private val pageSize = 30

    /**
     * Holds only the current window of rows; its emptiness decides between full-screen error views
     * and a toast.
     */
    private var rankItems: ArrayList<RankItem> = arrayListOf()
    private var market: String = "hs"
    private var isNorth = true


    /**
     * Moves the window 5 rows at a time. Example: offset 0, size 30, so endIndex is 30; scrolling
     * down with last visible row 25 gives 30-25=5, so the offset becomes 5 and rows 5..34 are
     * requested. Offsets start at 0 and change only in steps of 5, so the offset > 0 check keeps
     * them from going negative.
     */
    private var scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // If every row fits in one window there is nothing to slide.
            if (totalCount <= pageSize) return
            // 上下各留5项缓存区域
            var cacheOffset = 5
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            var newRequestOffset = pageOffset
            val endIndex = pageOffset + pageSize
            val firstItemPos = layoutManager.findFirstVisibleItemPosition()
            val lastItemPos = layoutManager.findLastVisibleItemPosition()
            // 向上滑动
            if (newRequestOffset > 0 && firstItemPos - newRequestOffset <= cacheOffset && dy < 0) {
                newRequestOffset -= cacheOffset
            } else if (endIndex - lastItemPos <= cacheOffset && dy > 0) { // 向下滑动
                newRequestOffset += cacheOffset
            }
            if (pageOffset != newRequestOffset) {
                pageOffset = newRequestOffset
                loadRankData()
            }
        }
    }


    override fun getBundleData() {
        super.getBundleData()
        market = arguments?.getString("market", "hs") ?: "hs"
        isNorth = arguments?.getBoolean("isNorth", true) ?: true
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_roc
    }

    override fun initBaseView(root: View) {
        titleContainer = root.findViewById(R.id.ll_container)
        titleContainer?.let {
            it.registerListener()
            it.setDoubleStatus(true)
            it.reSetChildState(1, 1)
            // Sort column taps arrive here as a column position and an order type.
            it.setChangeListener { position, orderType ->
                onTitleChange(position, orderType)
            }
        }
        state_layout = root.findViewById(R.id.state_view)
        state_layout?.let { layout ->
            layout.setOnReloadListener {
                onRetryClick(layout)
            }
        }
        recyclerView = root.findViewById(R.id.recycler_view)
        adapter = RankByRocAdapter(mActivity)
        recyclerView?.let {
            it.setLayoutManager(LinearLayoutManager(mActivity))
            it.setAdapter(adapter)
            // Attaches the windowing logic above.
            it.addOnScrollListener(scrollListener)
        }
        val iv_switch = root.findViewById<View>(R.id.iv_switch)
        iv_switch.setOnClickListener(){
            openLandActivity(it)
        }
        //监听账户切换
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserInfo::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<UserInfo>() {
                // Quote permission depends on the user, so a new account needs a fresh request at
                // its own level.
                override fun onNext(userInfo: UserInfo) {
                    super.onNext(userInfo)
                    loadRankData()
                }
            })

        val title = root.findViewById<TextView>(R.id.title_name)
        titleContainer?.addExternalView(title)
        titleContainer?.registerListener()
    }

    /**
     * Starts streaming when shown and stops it when hidden, so a hidden page does not keep
     * receiving updates.
     */
    override fun onVisibleChange(isVisibleToUser: Boolean) {
        super.onVisibleChange(isVisibleToUser)
        if (isVisibleToUser) {
            loadRankData()
        } else {
            watchDisposable?.dispose()
        }
    }


    fun getAdapter(): RankByRocAdapter? {
        return adapter
    }

    fun getMarket(): String? {
        return market
    }

    fun getStateLayout(): StateLayout? {
        return state_layout
    }

    /**
     * Returns the window to the first page before reloading.
     */
    override fun scrollToTopAndReload() {
        pageOffset = 0
        recyclerView?.scrollToPosition(0)
        loadRankData()
    }

    /**
     * The default 1 is what setSortType gives for column position 1.
     */
    @JvmField protected var sortType = 1

    private fun loadRankData() {
        // If an earlier subscription is still live, it is disposed and the new one subscribes 200
        // ms later; otherwise it subscribes at once.
        val delay = if (watchDisposable != null) {
            if (!watchDisposable!!.isDisposed) {
                watchDisposable!!.dispose()
                200L
            } else {
                0L
            }
        } else {
            0L
        }
        // Clears both flags so a stricter state from an earlier call does not carry over.
        adapter?.setDelayed(false)
        adapter?.setLimited(false)
        var marketLevel = SingleManager.getUserInfo().getQuotePermission(market)
        val stockLevel = GlobalSettingManager.get().getRankPallFreq()
        // Example: level 1 marks rows as delayed and asks for level 0; level 2 is sent unchanged.
        if (marketLevel <= 1) {
            adapter?.setDelayed(true)
            marketLevel = 0
        }
        val rankStream = QuoteManager.buildMultipleRankStream(
            market,
            getPlateCode(),
            sortType,
            if (isDescending) 0 else 1,
            pageOffset,
            pageSize,
            0,
            marketLevel
        )
        // The refresh setting from global settings is passed with the stream, and bindToLifecycle
        // ends the subscription with the fragment.
        watchDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(rankStream, stockLevel)
            .delaySubscription(delay, TimeUnit.MILLISECONDS)
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .filter(object : Predicate<MultipleRankStream> {
                override fun test(multipleRankStream: MultipleRankStream): Boolean {
                    // Failed emissions never reach buildItems. With no rows shown, the whole page
                    // shows a timeout or error view depending on connectivity; with rows shown,
                    // the list stays and a toast appears only when offline.
                    if (!multipleRankStream.isSuccessed) {
                        YXLog.e(TAG, multipleRankStream.error.toString())
                        if (rankItems.size == 0) {
                            if (!NetUtil.isNetWorkConnected(mActivity)) {
                                state_layout?.showTimeoutView()
                            } else {
                                state_layout?.showErrorView()
                            }
                        } else { //存在缓存数据，本地提示
                            if (!NetUtil.isNetWorkConnected(mActivity)) {
                                Tip.showToastById3(R.string.network_error)
                            }
                        }
                        return false
                    }
                    return true
                }
            })
            .filter(object : Predicate<MultipleRankStream> {
                override fun test(multipleRankStream: MultipleRankStream): Boolean {
                    //如果singlerank有数据 且 from 等于 当前pageOffset
                    if (multipleRankStream.singleRankInfo != null &&
                        multipleRankStream.singleRank.from == pageOffset
                    ) {
                        return true
                    }
                    // An empty view replaces content only when nothing is shown; otherwise the old
                    // rows stay.
                    if (rankItems.size == 0) {
                        state_layout?.showEmptyView()
                    }
                    return false
                }
            })
            .map { buildItems(it) }
            .subscribe(object : Consumer<ArrayList<RankItem>> {
                override fun accept(t: ArrayList<RankItem>) {
                    // rankItems is the list just built by buildItems; the offset and total let the
                    // adapter place this window inside the full list.
                    getAdapter()?.updateData(pageOffset, totalCount, rankItems)
                    if (rankItems.size > 0) {
                        state_layout?.showSuccessView()
                    } else {
                        state_layout?.showEmptyView()
                    }
                }
            }, object : Consumer<Throwable> {
                // An error ends this subscription, so nothing updates until the next loadRankData.
                // Cached rows stay visible, and a toast is always shown.
                override fun accept(throwable: Throwable) {
                    if (rankItems.size > 0) {
                        state_layout?.showSuccessView()
                    } else if (NetUtil.isNetWorkConnected(mActivity)) {
                        state_layout?.showErrorView()
                    } else {
                        state_layout?.showTimeoutView()
                    }
                    Tip.showToastById3(R.string.network_error)
                    YXLog.e(TAG, throwable.localizedMessage)
                }
            })
    }


    /**
     * The landscape list gets the same market and plate code.
     */
    private fun openLandActivity(v: View) {
        val intent = Intent(mActivity, StockRankListLandActivity::class.java)
        intent.putExtra("market", market)
        intent.putExtra("platecode", getPlateCode())
        startActivity(intent)
    }

    /**
     * Maps column positions 0..14 to the sort ids the stream expects, e.g. position 3 gives 12;
     * other positions keep the current sortType.
     */
    private fun setSortType(position: Int) {
        when (position) {
            0 -> sortType = 2
            1 -> sortType = 1
            2 -> sortType = 4
            3 -> sortType = 12
            4 -> sortType = 15
            5 -> sortType = 5
            6 -> sortType = 62
            7 -> sortType = 16
            8 -> sortType = 10
            9 -> sortType = 20
            10 -> sortType = 14
            11 -> sortType = 11
            12 -> sortType = 21
            13 -> sortType = 61
            14 -> sortType = 40
            else -> {}
        }
    }

    /**
     * pageOffset is not reset here, so the new sort is requested for the same window.
     */
    private fun onTitleChange(position: Int, orderType: Int) {
        setSortType(position)
        isDescending = orderType == 2
        loadRankData()
    }

    /**
     * Shows loading first, so the error view does not stay up while the request runs.
     */
    private fun onRetryClick(state: StateLayout) {
        state.showLoadingView()
        loadRankData()
    }


    /**
     * Builds a new list rather than appending, so each emission replaces the window; every quote
     * is tagged with the rank's code.
     */
    private fun buildItems(multipleRankStream: MultipleRankStream): ArrayList<RankItem> {
        rankItems = ArrayList()
        for (quote in multipleRankStream.singleRank.getDatas()) {
            rankItems.add(RankItem(multipleRankStream.singleRank.code, quote))
        }
        totalCount = if (useServerTotal) multipleRankStream.singleRank.getTotal() else max(rankItems.size, 20)
        return rankItems
    }

    /**
     * Returns a fixed plate code for the four known markets and an empty string for any other
     * market.
     */
    protected open fun getPlateCode(): String? {
        when (market) {
            "hs" -> return "CONNECT_ALL"
            "sh" -> return "SHHK_ALL"
            "sz" -> return "SZHK_ALL"
            "hk" -> return "HKCONNECT_ALL"
            else -> {}
        }
        return ""
    }

}
