/*
 * Shows a bottom sheet that explains each order type offered for one market, one page per type in
 * a ViewPager, with a tab strip of titles. Callers fill it through loadItemsForMarket, which sets
 * the market and the shared items list, and may call selectOrderType; both take effect in onStart,
 * which refreshes the pages, sets the market title and picks the starting tab.
 * OrderTypeItem.create maps each type's code or subCode to an illustration, description,
 * trading-time text and risk tip. bindItem writes those into a page and adds a link that opens a
 * web page.
 */
package com.fentalor.stock.module.trade.views

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.allViews
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fentalor.stock.R
import com.fentalor.stock.databinding.DialogOrderTypeDescBinding
import com.fentalor.stock.databinding.ItemOrderTypeDescBottomDialogBinding
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.BottomSheetUtils
import com.fentalor.stock.utils.CollectionUtils
import com.fentalor.stock.utils.LinkTextUtils
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.views.dialog.BaseBottomSheetDialogFragment
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.common.Global
import com.yx.basic.model.optstock.utils.StockUtils

class OrderTypeDescBottomDialog : BaseBottomSheetDialogFragment() {
    /**
     * Feeds both the pages and the tab titles (the TabLayoutMediator reads it by position), so
     * tabs and pages index the same entries; loadItemsForMarket replaces its whole content.
     */
    private val items = mutableListOf<OrderTypeItem>()
    /**
     * Single item layout, each bound through bindItem; the adapter is attached to the ViewPager in
     * onViewCreated.
     */
    private val adapter = SlimAdapter.create()
        .register(R.layout.item_order_type_desc_bottom_dialog, OrderTypeItem::class.java) { item, injector ->
            injector.bindItem(item)
        }
        .updateData(items)

    /**
     * Set only by selectOrderType and read only in onStart to choose the initial tab.
     */
    private var selectedTypeBean: OrderTypeUtils.OrderTypeBean? = null
    /**
     * Defaults to "hk", so if loadItemsForMarket is never called, the title uses the HK stock
     * label.
     */
    private var market = "hk"
    /**
     * Assigned in onCreateView; onViewCreated and onStart read it and so rely on running after it.
     */
    private lateinit var  viewBinding:DialogOrderTypeDescBinding


    /**
     * Binds one page. A picId of -1 means no illustration, so the image view is hidden, and an
     * empty riskTip hides the risk text.
     */
    private fun IViewInjector.bindItem(item: OrderTypeItem) {
        with(item) {
            val itemViewBinding = ItemOrderTypeDescBottomDialogBinding.bind(itemView())
            val hasPic = picId != -1
            val title = title
            val desc = desc
            val timeTxt = tradingTime
            val riskTip = riskTip
            val hasRiskTip = riskTip.isNotEmpty()
            val clickText = ResourceUtils.getString(R.string.order_type_desc_click_text)
            val color = ResourceUtils.getColor(R.color.colorPrimary)
            // The image is set only when there is one; otherwise the visibility line below hides
            // the view, so any old image in a reused view is not shown.
            if (hasPic) {
                itemViewBinding.itemIvPic.setImageResource(picId)
            }
            itemViewBinding.itemTvTitle.text = title
            itemViewBinding.itemTvDesc.text = desc
            itemViewBinding.itemTvTradingTime.text = timeTxt
            itemViewBinding.itemTvRiskDesc.text = riskTip
            itemViewBinding.itemIvPic.visibility = if (hasPic) View.VISIBLE else View.GONE
            itemViewBinding.itemTvRiskDesc.visibility = if (hasRiskTip) View.VISIBLE else View.GONE
            // Hands the description view, the link text from resources and the primary colour to
            // LinkTextUtils, with a click handler that opens a web page in the app's web view.
            LinkTextUtils.setLink(
                itemViewBinding.itemTvDesc,
                clickText,
                color,
                true
            ) {
                // Only app language type 3 gives "en"; 1, 2 and every other value give "zh-HK", so
                // the page opens in one of just these two languages.
                var lang = when (Global.getAppLangType()) {
                    1 -> "zh-HK"
                    2 -> "zh-HK"
                    3 -> "en"
                    else -> "zh-HK"
                }
                val url =
                    "https://www.hkex.com.hk/Services/Trading/Securities/Overview/Trading-Mechanism?sc_lang=$lang"
                // Uses the page's own context to start the web view activity, with an empty title.
                CommonWebViewActivity.start(
                    itemViewBinding.root.context,
                    "",
                    url
                )
            }

        }
    }

    /**
     * Must run before the dialog starts for its data to show. It fetches types with fixed
     * arguments 0, false, false and the caller's showAll, then drops AMO and NIGHT_LMT. For
     * example, a list of LMT, AMO and MKT becomes LMT and MKT.
     */
    fun loadItemsForMarket(market: String, showAll: Boolean) {
        this.market = market
        val allTypes = OrderTypeUtils.getDataWithStockMarket(
            market, 0, false, false, showAll
        )
        // Each bean is converted with this same market, so market-dependent texts such as the
        // limit-price description fit the market in the title.
        val orderTypeItems = allTypes.map { OrderTypeItem.create(it, market) }.toMutableList()
        // AMO and NIGHT_LMT are not described in this dialog
        CollectionUtils.removeIf(orderTypeItems) {
            listOf("AMO", "NIGHT_LMT").contains(it.typeBean.code)
        }
        // Clearing first means repeated calls replace the pages rather than appending to them.
        items.clear()
        items.addAll(orderTypeItems)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Sets a peek height of 0 through the shared setup helper.
        BottomSheetUtils.setupBottomSheet(dialog, true, peekHeight = 0)
        dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            // Left empty; snapping to expanded is done only in onSlide.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Snap to fully expanded once slid past 70%, unless still being dragged
                if (slideOffset > 0.7f && dialog.behavior.state != BottomSheetBehavior.STATE_DRAGGING) {
                    // For example, a slideOffset of 0.75 while the sheet is settling forces it to
                    // expanded, while 0.5 leaves it to the behaviour's own handling.
                    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

        })
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = DialogOrderTypeDescBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * Runs each time the dialog becomes visible, so the title and the tab follow the latest
     * loadItemsForMarket and selectOrderType calls.
     */
    override fun onStart() {
        super.onStart()
        // Notifies the adapter so that items loaded after onViewCreated show up; the mediator also
        // rebuilds the tabs from this change.
        adapter.notifyDataSetChanged()
        // The order of checks matters: "hk" and "us" are exact matches tested before isHSMarket,
        // "usoption" is reached only when isHSMarket is false for it, and any other market falls
        // back to the HK stock label.
        when {
            market == "hk" ->
                viewBinding.tvTitle.text = String.format(
                    "%s(%s)", ResourceUtils.getString(R.string.fast_trade_order_type),
                    ResourceUtils.getString(R.string.hk_stock)
                )

            market == "us" ->
                viewBinding.tvTitle.text = String.format(
                    "%s(%s)", ResourceUtils.getString(R.string.fast_trade_order_type),
                    ResourceUtils.getString(R.string.us_stock)
                )

            StockUtils.isHSMarket(market) ->
                viewBinding.tvTitle.text = String.format(
                    "%s(%s)", ResourceUtils.getString(R.string.fast_trade_order_type),
                    ResourceUtils.getString(R.string.hs_stock)
                )

            market == "usoption" ->
                viewBinding.tvTitle.text = String.format(
                    "%s(%s)", ResourceUtils.getString(R.string.fast_trade_order_type),
                    ResourceUtils.getString(R.string.us_option)
                )

            else ->
                viewBinding.tvTitle.text = String.format(
                    "%s(%s)", ResourceUtils.getString(R.string.fast_trade_order_type),
                    ResourceUtils.getString(R.string.hk_stock)
                )
        }


        // Matches an item whose code equals the selected bean's stockCode and whose subCode equals
        // its subCode. When nothing matches, indexOfFirst gives -1, which max clamps to 0, the
        // first tab.
        val selectedIndex = items.indexOfFirst {
            it.typeBean.code == selectedTypeBean?.stockCode && it.typeBean.subCode == selectedTypeBean?.subCode
        }
        viewBinding.tabLayout.selectTab(viewBinding.tabLayout.getTabAt(Math.max(0, selectedIndex)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must be set before the mediator below is attached, because
        // TabLayoutMediator.attach throws when the ViewPager has no adapter.
        viewBinding.viewPager.adapter = adapter
        adapter.notifyDataSetChanged()
        viewBinding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Bolds the first TextView found anywhere in the tab's view tree; if there is
                // none, the cast gives null and nothing changes.
                val tv = tab.view.allViews.filter { it is TextView }.firstOrNull() as? TextView
                tv?.setTypeface(null, Typeface.BOLD)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Restores normal weight the same way, so only the selected tab is bold.
                val tv = tab.view.allViews.filter { it is TextView }.firstOrNull() as? TextView
                tv?.setTypeface(null, Typeface.NORMAL)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // Tab titles come from items by position; the mediator rebuilds the tabs whenever the
        // adapter reports a change, so the titles follow the pages.
        TabLayoutMediator(viewBinding.tabLayout, viewBinding.viewPager) { tab, position ->
            tab.text = items[position].title
        }.attach()
    }

    /**
     * Only stores the bean; the tab changes on the next onStart.
     */
    fun selectOrderType(typeBean: OrderTypeUtils.OrderTypeBean?) {
        selectedTypeBean = typeBean
    }

    /**
     * A picId of -1 means no picture and an empty riskTip means no risk text; bindItem keys both
     * visibilities on these values.
     */
    private data class OrderTypeItem(
        val picId: Int, val title: String, val desc: String,
        val tradingTime: String, val riskTip: String, val typeBean: OrderTypeUtils.OrderTypeBean
    ) {

        /**
         * Prints "Item(" in place of the class name that the generated data-class toString would
         * use.
         */
        override fun toString(): String {
            return "Item(picId=$picId, title=$title, desc=$desc, tradingTime=$tradingTime, riskTip=$riskTip, typeBean=$typeBean)"
        }


        /**
         * Builds one item. Conditional types are keyed on subCode and all others on code; the
         * title always comes from the bean, and picId stays -1 in any branch that does not set it.
         */
        companion object ItemFactory {
            fun create(
                typeBean: OrderTypeUtils.OrderTypeBean,
                market: String
            ): OrderTypeItem {
                val title = typeBean.title
                var picId = -1
                var desc = ""
                var tradingTime = ""
                var riskTip = ""
                // Every conditional type gets the any-time trading text and the risk tip. SubCodes
                // pair up, for example "30" and "40" give the same result, and an unknown subCode
                // falls back to the rises-to-trigger picture and text.
                if (typeBean.isConditional) {

                    when (typeBean.subCode) {
                        "30", "40" -> {
                            picId = R.drawable.trade_type_trigger_up_illustration
                            desc = ResourceUtils.getString(R.string.order_type_desc_rises_to_trigger)
                        }

                        "31", "41" -> {
                            picId = R.drawable.trade_type_trigger_down_illustration
                            desc =
                                ResourceUtils.getString(R.string.order_type_desc_falls_to_trigger)
                        }

                        "33", "43" -> {
                            picId = R.drawable.trade_type_tp_sl_illustration
                            desc = ResourceUtils.getString(R.string.order_type_desc_two_way_limit)
                        }

                        "32", "42" -> {
                            picId = R.drawable.trade_type_stop_chase_illustration
                            desc = ResourceUtils.getString(R.string.order_type_desc_stop_loss_call)
                        }

                        else -> {
                            picId = R.drawable.trade_type_trigger_up_illustration
                            desc = ResourceUtils.getString(R.string.order_type_desc_rises_to_trigger)
                        }
                    }
                    tradingTime =
                        ResourceUtils.getString(R.string.order_type_desc_trade_time_any_time)
                    riskTip =
                        ResourceUtils.getString(R.string.order_type_desc_condition_smart_risk_tip)
                } else {
                    // For non-conditional types, LMT/NIGHT_LMT and MKT/AMO get market-dependent
                    // text and no picture. The numeric codes get a picture, the any-time text and
                    // the risk tip. AL, AM, SP, ODD and ELMT get text only, and unknown codes fall
                    // back to the HK limit-price texts.
                    when (typeBean.code) {
                        "LMT", "NIGHT_LMT" -> {
                            // For example, LMT with market "us" gives the US limit description and
                            // US trade time, while an unrecognised market gets the HK versions of
                            // both.
                            desc = when {
                                market == "hk" ->
                                    ResourceUtils.getString(R.string.order_type_desc_limit_price_hk)

                                market == "us" ->
                                    ResourceUtils.getString(R.string.order_type_desc_limit_price_us)

                                StockUtils.isHSMarket(market) ->
                                    ResourceUtils.getString(R.string.order_type_desc_limit_price_cn)

                                else ->
                                    ResourceUtils.getString(R.string.order_type_desc_limit_price_hk)
                            }

                            tradingTime = when {
                                market == "hk" ->
                                    ResourceUtils.getString(R.string.order_type_desc_limit_price_hk_trade_time)

                                market == "us" ->
                                    ResourceUtils.getString(R.string.order_type_desc_limit_price_us_trade_time)

                                StockUtils.isHSMarket(market) ->
                                    ResourceUtils.getString(R.string.order_type_desc_limit_price_cn_trade_time)

                                else ->
                                    ResourceUtils.getString(R.string.order_type_desc_limit_price_hk_trade_time)
                            }
                        }

                        "MKT", "AMO" -> {
                            // Every market other than "hk" gets the US market-price description
                            // here; the crypto branch returns the same string as the else branch.
                            desc = when {
                                market == "hk" ->
                                    ResourceUtils.getString(R.string.order_type_desc_market_price_hk)

                                market == "us" ->
                                    ResourceUtils.getString(R.string.order_type_desc_market_price_us)

                                StockUtils.isCryptosMarket(market) ->
                                    ResourceUtils.getString(R.string.order_type_desc_market_price_us)

                                else ->
                                    ResourceUtils.getString(R.string.order_type_desc_market_price_us)
                            }
                            // "hk" and "us" get their continuous-auction times, and crypto and all
                            // other markets get the any-time text.
                            tradingTime = when {
                                market == "hk" ->
                                    ResourceUtils.getString(R.string.order_type_desc_trade_time_continuous_auction_hk)

                                market == "us" ->
                                    ResourceUtils.getString(R.string.order_type_desc_trade_time_continuous_auction_us)

                                StockUtils.isCryptosMarket(market) ->
                                    ResourceUtils.getString(R.string.order_type_desc_trade_time_any_time)

                                else ->
                                    ResourceUtils.getString(R.string.order_type_desc_trade_time_any_time)
                            }
                        }

                        "13" -> {
                            picId = R.drawable.trade_type_trailing_stop_illustration
                            desc = ResourceUtils.getString(R.string.order_type_desc_trailing_stop)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_any_time)
                            riskTip =
                                ResourceUtils.getString(R.string.order_type_desc_condition_smart_risk_tip)
                        }

                        "1" -> {
                            picId = R.drawable.trade_type_takeprofit_sell_illustration
                            desc = ResourceUtils.getString(R.string.order_type_desc_stop_profit_sell)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_any_time)
                            riskTip =
                                ResourceUtils.getString(R.string.order_type_desc_condition_smart_risk_tip)
                        }
                        "2" -> {
                            picId = R.drawable.trade_type_stoploss_sell_illustration
                            desc = ResourceUtils.getString(R.string.order_type_desc_stop_loss_sell)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_any_time)
                            riskTip =
                                ResourceUtils.getString(R.string.order_type_desc_condition_smart_risk_tip)
                        }

                        "3" -> {
                            picId = R.drawable.trade_type_sell_high_illustration
                            desc = ResourceUtils.getString(R.string.order_type_desc_high_sell)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_any_time)
                            riskTip =
                                ResourceUtils.getString(R.string.order_type_desc_condition_smart_risk_tip)
                        }

                        "4" -> {
                            picId = R.drawable.trade_type_buy_low_illustration
                            desc = ResourceUtils.getString(R.string.order_type_desc_low_buy)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_any_time)
                            riskTip =
                                ResourceUtils.getString(R.string.order_type_desc_condition_smart_risk_tip)

                        }

                        "8" -> {
                            picId = R.drawable.trade_type_breakdown_sell_illustration
                            desc = ResourceUtils.getString(R.string.order_type_desc_break_sell)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_any_time)
                            riskTip =
                                ResourceUtils.getString(R.string.order_type_desc_condition_smart_risk_tip)
                        }

                        "11" -> {
                            picId = R.drawable.trade_type_breakout_buy_illustration
                            desc = ResourceUtils.getString(R.string.order_type_desc_break_buy)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_any_time)
                            riskTip =
                                ResourceUtils.getString(R.string.order_type_desc_condition_smart_risk_tip)
                        }

                        "AL" -> {
                            // AL and AM share the auction trading time and differ only in
                            // description.
                            desc = ResourceUtils.getString(R.string.order_type_desc_compete_limit_price)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_compete_time)
                        }

                        "AM" -> {
                            desc = ResourceUtils.getString(R.string.order_type_desc_compete_price)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_compete_time)
                        }

                        "SP" -> {
                            // SP, ODD and ELMT all use the HK continuous-auction trading time,
                            // whatever the market.
                            desc = ResourceUtils.getString(R.string.order_type_desc_special_limit_price)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_continuous_auction_hk)
                        }

                        "ODD" -> {
                            desc = ResourceUtils.getString(R.string.order_type_desc_odd)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_continuous_auction_hk)
                        }

                        "ELMT" -> {
                            desc = ResourceUtils.getString(R.string.order_type_desc_enhance_limit_price)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_trade_time_continuous_auction_hk)
                        }
                        else -> {
                            desc =
                                ResourceUtils.getString(R.string.order_type_desc_limit_price_hk)
                            tradingTime =
                                ResourceUtils.getString(R.string.order_type_desc_limit_price_hk_trade_time)
                        }
                    }
                }
                // Risk tip stays empty for limit, market and auction codes, so bindItem hides the
                // risk text for them.
                return OrderTypeItem(
                    picId, title, desc, tradingTime, riskTip, typeBean
                )
            }

        }
    }
}
