/*
 * Shows a market screen made of an index-rank area with three tabs, each hosted as a child
 * fragment, plus a capital-flow chart fed with daily kline data for five codes. A RadioGroup
 * switches tabs; each tab fragment is found by its tag and shown again, or created and added the
 * first time. Capital-flow data is fully reloaded whenever the fragment becomes visible or is
 * pulled to refresh. Load-more requests pass the stored response's nextReqDay as the offset.
 * Pending requests are dropped when the fragment is hidden, and the stored data is reset when it
 * is destroyed.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView

import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.request.CapitalFlowKlineRequest
import com.fentalor.stock.module.quote.api.response.CapitalFlowKlineResponse
import com.fentalor.stock.module.quote.market.view.capital.CapitalFlowLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.base.BaseResponse

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.Arrays

import observer.ApiObserver

import com.trello.rxlifecycle4.android.FragmentEvent

import marketevent.MarketRefreshEvent

import com.scwang.smart.refresh.layout.api.RefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class CNSharesFragment : BaseFragment(), OnRefreshListener {
    private var rootView: View? = null
    private var timeView: TextView? = null
    private var marketTabGroup: RadioGroup? = null
    private var hSharesView: View? = null
    private var aSharesView: View? = null
    private var sSharesView: View? = null
    var capitalFlowLayout: CapitalFlowLayout? = null
        private set
    var refreshLayout: SmartRefreshLayout? = null
        private set
    private val marketLoader: MarketLoader = MarketLoader()
    /**
     * Holds the subscriptions of capital-flow requests. cancelRequests uses clear rather than
     * dispose, so the composite stays usable for later requests.
     */
    val disposables =
        CompositeDisposable()
    /**
     * Last successful response. Its first entry's nextReqDay sets the next offset, and the size of
     * its HKSCHS list decides whether load-more continues. While it is null, the next request
     * starts at offset 0.
     */
    var klineResponse: CapitalFlowKlineResponse? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_market_stock_shares
    }

    override fun initBaseView(view: View) {
        rootView = view
        timeView = view.findViewById(R.id.time_tv)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        refreshLayout?.setOnRefreshListener(this)
        hSharesView = view.findViewById(R.id.layout_h_shares)
        aSharesView = view.findViewById(R.id.layout_a_shares)
        sSharesView = view.findViewById(R.id.layout_s_shares)
        val titleView =
            view.findViewById<View>(R.id.title_tv)
        // Only the tab area and the capital-flow chart stay visible; the title, time and the three
        // share sections are hidden.
        titleView.visibility = View.GONE
        timeView?.visibility = View.GONE
        hSharesView?.visibility = View.GONE
        aSharesView?.visibility = View.GONE
        sSharesView?.visibility = View.GONE
        capitalFlowLayout = view.findViewById(R.id.layout_capital_flow)
        // Does nothing until a response has been stored. For example, 42 HKSCHS points means the
        // last page was reached, while exactly 60 requests the next page.
        capitalFlowLayout?.setOnLoadMoreListener {
            val klineList: List<CapitalFlowKlineResponse.CodeKlineListBean> =
                klineResponse?.codeKlineList ?: return@setOnLoadMoreListener
            // Stop loading more once the HKSCHS series returned less than a full page
            for (item in klineList) {
                if ("HKSCHS" == item.code && (item.klineList.size < 60)) {
                    return@setOnLoadMoreListener
                }
            }
            requestCapitalFlow()
        }
        // Pull-to-refresh is disabled while the callback's value is non-null and enabled again
        // when it is null.
        capitalFlowLayout?.setOnCrossCallBack { moved -> refreshLayout?.setEnableRefresh(moved == null) }
        marketTabGroup = view.findViewById(R.id.rg_shares)
        marketTabGroup?.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int -> showTab(checkedId) }
        // Starts on the first RadioButton's tab. The group must have at least one child, or the !!
        // throws.
        showTab(marketTabGroup?.getChildAt(0)!!.id)
    }

    /**
     * Maps the checked id to a market code. Unknown ids return null, and showTab then adds nothing
     * for them.
     */
    private fun createTabFragment(checkedId: Int): BaseFragment? {
        return when (checkedId) {
            R.id.rb_cn -> {
                RankIndexContainerFragment.newInstance("hs", true)
            }

            R.id.rb_sh -> {
                RankIndexContainerFragment.newInstance("sh", true)
            }

            R.id.rb_sz -> {
                RankIndexContainerFragment.newInstance("sz", true)
            }

            else -> null
        }
    }

    /**
     * Hides every child fragment first, so only the selected tab stays visible.
     * commitNowAllowingStateLoss runs the transaction at once and does not throw if state has
     * already been saved.
     */
    private fun showTab(checkedId: Int) {
        val transaction = childFragmentManager.beginTransaction()
        for (fragment in childFragmentManager.fragments) {
            transaction.hide(fragment)
        }
        val fragment = childFragmentManager.findFragmentByTag(checkedId.toString())
        if (fragment == null || transaction.show(fragment) == null) {
            val showFragment = createTabFragment(checkedId)
            if (showFragment != null) {
                transaction.add(R.id.v_content, showFragment, checkedId.toString())
            }
        }
        transaction.commitNowAllowingStateLoss()
    }

    /**
     * Returns the cached view once initBaseView has stored it, so the same view is reused instead
     * of being inflated again.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return if (rootView != null) {
            rootView
        } else super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        resetCapitalFlow()
    }

    /**
     * Posting MarketRefreshEvent on the Rx bus lets other subscribers refresh along with the
     * chart.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
        SingleManager.getRxBus().post(MarketRefreshEvent())
    }

    /**
     * Becoming visible reloads from offset 0. Becoming hidden only cancels pending requests and
     * keeps the chart data.
     */
    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            refreshData()
        } else {
            cancelRequests()
        }
    }

    override fun keepContentView(): Boolean {
        return true
    }

    private fun cancelRequests() {
        disposables?.clear()
    }

    /**
     * Asks for 60 daily points per code. The page size of 60 must match the 60 used by the
     * load-more check.
     */
    private fun requestCapitalFlow() {
        val request = CapitalFlowKlineRequest()
        request.ktype = "day"
        request.offset = klineResponse?.codeKlineList?.get(0)?.nextReqDay ?: 0L
        request.count = 60
        request.codeList = Arrays.asList("HKSCHS", "HKSCSH", "HKSCSZ", "000001", "399001")
        // The request ends on DESTROY and is also tracked in disposables, so it can be cancelled
        // earlier.
        marketLoader.queryCapitalFlowKline(request)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : ApiObserver<BaseResponse<CapitalFlowKlineResponse>>() {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                // Only a successful response with data replaces the chart data and klineResponse.
                // finishRefresh runs in every case, and also on error, so the refresh indicator
                // always stops.
                override fun onNext(o: BaseResponse<CapitalFlowKlineResponse>) {
                    if (o.isSuccess && o.data != null) {
                        capitalFlowLayout?.setData(o.data)
                        klineResponse = o.data
                    }
                    refreshLayout?.finishRefresh()
                }

                override fun onError(throwable: Throwable) {
                    refreshLayout?.finishRefresh()
                }
            })
    }

    private fun resetCapitalFlow() {
        capitalFlowLayout?.clear()
        klineResponse = null
    }

    /**
     * Cancelling first stops a response to an older request from landing after the reset. The
     * reset nulls klineResponse, so the new request starts at offset 0.
     */
    private fun refreshData() {
        cancelRequests()
        resetCapitalFlow()
        requestCapitalFlow()
    }
}
