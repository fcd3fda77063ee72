/*
 * Shows a paged, sortable ranking of stocks by capital flow for one market and direction, with a
 * trade-day selector. Setup reads market and isNorth from the arguments, builds the sort header,
 * the list and its adapter, and then fetches the trade days. Picking a day, changing the sort,
 * refreshing, reaching the list end, or becoming visible with an empty list all go through
 * loadPage. loadPage keeps only one request alive through smf. It replaces rankItems at offset
 * zero, appends otherwise, and adds a no-more footer after a short page. priceDigits from each
 * response scales the raw volume, amount and ratio when rows bind.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentRankFlowsBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.request.RankByCapitolFlowsRequest
import com.fentalor.stock.module.quote.api.request.TradeDayRequest
import com.fentalor.stock.module.quote.api.response.RankByCapitolFlowsResponse
import com.fentalor.stock.module.quote.api.response.TradeDayResponse
import com.fentalor.stock.module.quote.market.util.ScrollToBottomOrTopListener
import com.fentalor.stock.module.quote.market.view.TradeDayPicker
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.utils.DateMillisUtil
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.Check
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.Utils
import com.yx.basic.utils.log.YXLog

import io.reactivex.rxjava3.disposables.Disposable

import quoteformat.ColorAmountFormatter
import com.jakewharton.rxbinding4.view.clicks
import com.trello.rxlifecycle4.android.FragmentEvent

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.pow

class RankByFlowsFragment : RankFragment<FragmentRankFlowsBinding>() {
    /**
     * With a page size of 15, a response with 1 to 14 records is treated as the last page.
     */
    private val pageSize: Int
        get() = 15
    var market:String = "hs"
    private var isNorth: Boolean = true
    var updateTimeView: TextView? = null
    /**
     * Sent with every rank request; only the picker callback changes it, so it stays 0 until a day
     * is picked.
     */
    var tradeDayMillis: Long = 0
    var dateView: TextView? = null
    private var tradeDayPicker: TradeDayPicker? = null
    private var tradeDayLoading: Boolean = false
    var titleContainer: LandTitleContainer? = null
    var recyclerView: RecyclerView? = null
    var mAdapter: SlimAdapter? = null
    /**
     * Handle of the latest rank request; disposing it stops an older response from changing
     * rankItems.
     */
    private var smf: Disposable? = null
    private var sortField: Int = 1
    private var sortOrder: Int = 1
    /**
     * Decimal exponent from the last response; for example, a raw amount of 123456 with
     * priceDigits 2 is shown from 1234.56.
     */
    var priceDigits: Int = 0
    /**
     * Stops onReachEnd from starting a second page load; it is cleared in loadPage's doFinally and
     * when the fragment is hidden.
     */
    var loadingMore: Boolean = false

    private val marketLoader: MarketLoader = MarketLoader()

    private val tradeDays: ArrayList<TradeDayResponse.DateInfo> = ArrayList()
    /**
     * Holds the record beans plus the footer item and is handed to the adapter as is; its size is
     * the offset of the next page.
     */
    private val rankItems: ArrayList<Any> = ArrayList()
    private val footerItem: RankByCapitolFlowsResponse.NoMoreItem = RankByCapitolFlowsResponse.NoMoreItem()

    override fun getBundleData() {
        super.getBundleData()
        // Missing arguments fall back to market hs and isNorth true.
        market = arguments?.getString("market", "hs")?:"hs"
        isNorth = arguments?.getBoolean("isNorth", true)?:true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_flows
    }

    override fun initBaseView(view: View) {
        updateTimeView = mViewBinding.tvUpdateDate
        dateView = mViewBinding.tvTradeDate
        dateView?.setOnClickListener {
            // While no trade days have loaded, a tap retries the fetch instead of opening the
            // picker.
            if(tradeDays.isEmpty()){
                loadTradeDay()
                return@setOnClickListener
            }
            if(tradeDayPicker == null){
                tradeDayPicker = TradeDayPicker(mActivity, tradeDays){
                    // Converts the picked yyyy-MM-dd date into a yyyyMMddHHmmssSSS string, then
                    // parses that string as a number for the request.
                    val dateStr = DateUtil.changeDateFormat(it.date, "yyyy-MM-dd", "yyyyMMddHHmmssSSS")
                    tradeDayMillis = DateMillisUtil.parseLong(dateStr)
                    dateView?.text = it.dateText +" "+ it.dayText
                    loadPage(0)
                }
            }
            tradeDayPicker?.show()
        }
        titleContainer = view.findViewById<LandTitleContainer?>(R.id.container).apply {
            this?.registerListener()
            this?.setDoubleStatus(true)
            // Shows the initial sort state in the header before the user changes anything.
            this?.reSetChildState(sortField, sortOrder)
            this?.setChangeListener { field, order ->
                sortField = field
                sortOrder = order
                loadPage(0)
            }
        }
        recyclerView = view.findViewById<RecyclerView?>(R.id.recycler_view).apply {
            this?.layoutManager = LinearLayoutManager(mActivity)
            this?.addOnScrollListener(object : ScrollToBottomOrTopListener() {
                override fun onReachEnd() {
                    if (!loadingMore) {
                        loadingMore = true
                        // Uses the current item count as the offset, so the next page starts right
                        // after the rows already loaded.
                        loadPage(rankItems.size)
                    }
                }
            })
        }
        mAdapter = SlimAdapter.create()
            .register(R.layout.item_rank_by_flows, RankByCapitolFlowsResponse.RecordsBean::class.java) { bean, injector ->
                injector.text(R.id.tv_name, bean.name)
                    .text(R.id.tv_code,"${bean.code}.${bean.market.uppercase(Locale.getDefault())}")
                    .text(
                        R.id.tv_stock_vol,
                        Utils.addCommaForStr(
                            0,
                            (bean.volume / 10.0.pow(priceDigits)).toString(),
                            true
                        )
                    )
                    .textColor(R.id.tv_stock_vol, ColorAmountFormatter.colorOf(bean.volume))
                    .text(
                        R.id.tv_amount,
                        ColorAmountFormatter.format(
                            bean.amount / 10.0.pow(priceDigits), priceDigits, true
                        )
                    )
                    .textColor(R.id.tv_amount, ColorAmountFormatter.colorOf(bean.amount))
                    .text(R.id.tv_rate, Utils.reBuildNum(priceDigits, bean.ratio / 10.0.pow(priceDigits))+"%")
                // Clicks are throttled to one per 500 ms, so a double tap opens the detail screen
                // only once.
                injector.itemView().clicks()
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(object : NextObserver<Unit>(){
                        override fun onNext(t: Unit) {
                            val stocks = ArrayList<String>()
                            // Collects market plus code for every loaded record and skips the
                            // footer, so the detail screen can page through the whole list.
                            val result = rankItems
                                .filterIsInstance<RankByCapitolFlowsResponse.RecordsBean>()
                                .map { "${it.market}${it.code}" }
                            stocks.addAll(result)
                            if (stocks.isEmpty()) {
                                StockDetailActivity.startActivity(
                                    mActivity, bean.market, bean.code
                                )
                            } else {
                                // Opens the detail screen on that list at the adapter position of
                                // the tapped row.
                                StockDetailActivity.startActivity(mActivity, stocks, injector.itemPosition)
                            }
                        }

                    })
            }
            .register(R.layout.item_no_more, RankByCapitolFlowsResponse.NoMoreItem::class.java) { _, _ ->
                // do nothing
            }
            .attachTo(recyclerView)
        loadTradeDay()
    }


    private fun loadTradeDay() {
        // Returns early once days are loaded or while a request is running, so tradeDays is filled
        // at most once.
        if(tradeDays.isNotEmpty() || tradeDayLoading){
            return
        }
        tradeDayLoading = true
        // The second request argument is 2 for hk and 0 for every other market.
        marketLoader.queryTradeDay(TradeDayRequest(market, if(market.equals("hk")) 2 else 0))
            .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
            .doFinally {
                // Cleared on success, error or disposal, so a later tap on the date can retry the
                // fetch.
                tradeDayLoading = false
            }
            .subscribe({ response: BaseResponse<TradeDayResponse?>? ->
                if(response?.isSuccess == true && response.data != null && Check.isNotEmpty(response.data?.tradeDataList)){
                    tradeDays.clear()
                    tradeDays.addAll(response.data!!.getDateInfo())
                    // a full list of 32 days drops its first two entries
                    if(tradeDays.size == 32){
                        tradeDays.removeAt(0)
                        tradeDays.removeAt(0)
                    }
                    // Only the label shows the first day; tradeDayMillis is left unchanged.
                    dateView?.setText("${tradeDays[0].dateText} ${tradeDays[0].dayText}")
                    // The settlement note gets a "+2" argument only for hk.
                    updateTimeView?.setText(ResourceUtils.getString(mActivity, R.string.update_date, tradeDays[0].dateText)+
                            "（"+
                            ResourceUtils.getString(mActivity, R.string.tips_of_jys_jiesuan,
                                if(TextUtils.equals(market, "hk")) "+2" else ""
                            )+
                            "）")
                }else{
                    dateView?.setText("--")
                }
            }) { t: Throwable ->
                t.printStackTrace()
                dateView?.setText("--")
            }
    }


    override fun onResume() {
        super.onResume()
        // Loads the first page or rebinds the cached rows only when isShowing is false.
        if (!isShowing){
            if(rankItems.isEmpty()){
                loadPage(0)
            }else{
                mAdapter?.updateData(rankItems)
            }
        }
    }

    override fun onSkinChanged(isComeFromSetting: Boolean) {
        super.onSkinChanged(isComeFromSetting)
        // Reapplies the current sort indicator after the skin changes.
        titleContainer?.reSetChildState(sortField, sortOrder)
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            if(rankItems.isEmpty()){
                loadPage(0)
            }else{
                mAdapter?.updateData(rankItems)
            }
        }else{
            // Cancels the running request when hidden and clears loadingMore, so reaching the end
            // can load again later.
            smf?.dispose()
            loadingMore = false
        }
    }

    override fun onRefresh() {
        loadPage(0)
    }

    private fun loadPage(pageIndex:Int) {
        // Disposing first means a sort change during a load-more keeps the stale page from being
        // appended.
        smf?.dispose()
        val request = RankByCapitolFlowsRequest(
            isNorth,
            market,
            tradeDayMillis,
            pageIndex,
            pageSize,
            sortField,
            sortOrder == 1
        )
        smf = marketLoader.queryRankByFlows(request)
            .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
            .doFinally {  loadingMore = false  }
            .subscribe({ response: BaseResponse<RankByCapitolFlowsResponse?>? ->
                if(response?.isSuccess == true && response.data != null){
                    priceDigits = response.data!!.priceBase
                    // Offset 0 replaces the list; other offsets append to it.
                    if(pageIndex == 0){
                        rankItems.clear()
                    }
                    rankItems.addAll(response.data!!.records)
                    val dataSize = response.data!!.records.size
                    // For example, 7 records add the footer; 15 records add none because more may
                    // follow; 0 records add nothing.
                    if(dataSize in 1..<pageSize){
                        rankItems.add(footerItem)
                    }
                    mAdapter?.updateData(rankItems)
                    // The empty view is shown only when no items remain after this response.
                    mViewBinding.emptyView.visibility = if(rankItems.isNotEmpty()) View.GONE else View.VISIBLE
                }else{
                    // On failure rankItems is left unchanged and the server message is shown.
                    Tip.showToastText(response?.msg)
                }
            }, { e: Throwable ->
                YXLog.e(TAG, e)
            })

    }

    companion object{
        /**
         * The bundle keys must match the ones read in getBundleData.
         */
        fun newInstance(market:String, isNorth: Boolean): RankByFlowsFragment{
            val fragment = RankByFlowsFragment()
            val bundle = Bundle()
            bundle.putString("market",market)
            bundle.putBoolean("isNorth", isNorth)
            fragment.arguments = bundle
            return fragment
        }
    }

}
