/*
 * Builds the trade home in initBaseView and keeps it in step through view models. This fragment's
 * MultiAssetViewModel loads the assets that feed both the cards and the function grid. The
 * activity's AssetsStateModel holds whether amounts show. The chosen market comes from the market
 * tabs or the account popup and reaches the pages that listen for market changes. Data reloads on
 * each return to visibility, after a fund-account switch, and on an order refresh event while
 * resumed.
 */
package com.fentalor.stock.module.trade.hold

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse.MoreFunction
import com.fentalor.stock.module.trade.hold.model.AssetsModel
import com.fentalor.stock.module.trade.hold.model.AssetsStateModel
import com.fentalor.stock.module.trade.hold.model.HomeFunctionModel
import com.fentalor.stock.module.trade.hold.model.MultiAssetViewModel
import com.fentalor.stock.module.trade.order.TodayOrderFragment
import com.fentalor.stock.module.trade.order.TradeFragmentPagerAdapter
import com.fentalor.stock.module.trade.views.AccountSwitchPopup
import com.fentalor.stock.module.trade.views.AssetAccountPopup
import com.fentalor.stock.module.trade.views.TradePositionPopup
import com.fentalor.stock.module.trade.hold.model.AppCards
import com.fentalor.stock.module.trade.hold.model.AssetAccountItem
import com.fentalor.stock.module.trade.hold.model.AssetAccountItems
import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.fentalor.stock.views.recycler.SlimAdapter
import com.google.android.material.tabs.TabLayout
import com.trello.rxlifecycle4.android.FragmentEvent
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import event.OrderRefreshEvent
import iconlabel.IconLabelItem
import market.OnMarketChangeListener

/**
 * The trade home of a signed-in trader: the function grid (HomeFunctionModel, whose "more" opens
 * the all-functions screen), the asset cards of the user's accounts (AccountListFragment), and
 * for the chosen market its holdings, today's orders, the cards' orders and condition orders in a
 * pager. The eye masks amounts; the position button (and a hidden card's edit) chooses how
 * positions show. The fund-account line switches the account the home trades from
 * (AccountSwitchPopup, Tip's switch).
 */
open class MultiAssetFragment : BaseFragment() {

    /** The markets offered by the market tabs. */
    protected open val markets: List<String> = listOf("hk", "us", "hs")

    /**
     * Created in initBaseView for the starting market, then used for the grid, the asset updates
     * and the link openings.
     */
    private lateinit var homeModel: HomeFunctionModel
    /**
     * Scoped to this fragment, so the trade home and the crypto home each load and keep their own
     * assets.
     */
    private val assetsViewModel by lazy { ViewModelProvider(this).get(MultiAssetViewModel::class.java) }
    private val pages = mutableListOf<Fragment>()
    /**
     * Replaced by the first entry of markets in initBaseView, so the crypto home starts on
     * cryptohash.
     */
    private var market = "hk"
    private lateinit var positionView: TextView
    private lateinit var fundAccountView: TextView

    override fun getLayoutId() = R.layout.fragment_multi_asset

    override fun initBaseView(view: View) {
        market = markets.first()
        homeModel = HomeFunctionModel(requireActivity(), market, true)
        val grid = view.requireViewById<RecyclerView>(R.id.rv_functions)
        grid.layoutManager = GridLayoutManager(requireContext(), 5)
        // Both item kinds use the same cell layout in a five-column grid. Built-in items bring an
        // icon resource and their own click listener. Server links load their logo through Glide
        // and open by jump type.
        val gridAdapter = SlimAdapter.create()
            .register(R.layout.item_home_function, IconLabelItem::class.java) { item, injector ->
                injector.image(R.id.iv_img, item.iconRes()).text(R.id.tv_desc, item.label())
                injector.itemView().setOnClickListener(item.clickListener())
            }
            .register(R.layout.item_home_function, MoreFunction::class.java) { item, injector ->
                Glide.with(injector.itemView()).load(item.logo).into(injector.findViewById<ImageView>(R.id.iv_img))
                injector.text(R.id.tv_desc, item.name)
                injector.itemView().setOnClickListener { openLink(item) }
            }
        gridAdapter.attachTo(grid)
        homeModel.homeFunctionsLiveData.observe(this) { gridAdapter.updateData(it) }

        // Taken from the activity, so AccountListFragment reads the same mask state when it binds
        // cards.
        val stateModel = ViewModelProvider(requireActivity()).get(AssetsStateModel::class.java)
        val eye = view.requireViewById<ImageView>(R.id.iv_eye)
        eye.setOnClickListener { stateModel.toggle() }
        stateModel.stateLiveData.observe(this) { visible: Boolean? ->
            eye.isSelected = visible != true
            // Cards read the mask state only while binding, so every child AccountListFragment is
            // redrawn on each change.
            childFragmentManager.fragments.filterIsInstance<AccountListFragment>().forEach { it.refreshCards() }
        }
        positionView = view.requireViewById(R.id.tv_position)
        positionView.setOnClickListener { onEditClick() }
        showPositionCode(assetsViewModel.positionCode())
        fundAccountView = view.requireViewById(R.id.tv_fund_account)
        fundAccountView.setOnClickListener { showFundAccounts() }
        fundAccountView.visibility = if (this is CryptoAssetFragment) View.GONE else View.VISIBLE
        showFundAccount()

        // After the view is recreated, the child manager may already hold the restored cards
        // fragment, so one is added only when the slot is empty. commitNow runs the transaction at
        // once rather than later.
        if (childFragmentManager.findFragmentById(R.id.fl_cards) == null) {
            childFragmentManager.beginTransaction().add(R.id.fl_cards, AccountListFragment()).commitNow()
        }
        assetsViewModel.assetsData().observe(this) { homeModel.updateFromAssets(it) }

        ViewModelProvider(requireActivity()).get(AssetsModel::class.java).setMarket(market)
        // Cleared first because the field outlives the view; building the view again would
        // otherwise add a second set of pages.
        pages.clear()
        pages.add(HoldRecordFragment.newInstance(0, 1, market))
        pages.add(TodayOrderFragment.newInstance(market))
        pages.add(AccountListTodayOrderFragment())
        pages.add(AccountListConditionOrSmartOrderFragment.newInstance(AccountListConditionOrSmartOrderFragment.KIND_CONDITION))
        val titles = listOf(getString(R.string.trade_home_holdings), getString(R.string.today_orders),
            getString(R.string.trade_home_card_orders), getString(R.string.trade_home_condition_orders))
        val pager = view.requireViewById<ViewPager>(R.id.view_pager)
        pager.adapter = TradeFragmentPagerAdapter(childFragmentManager, pages, titles)
        view.requireViewById<TabLayout>(R.id.tab_pages).setupWithViewPager(pager)

        val marketTabs = view.requireViewById<TabLayout>(R.id.tab_market)
        view.requireViewById<View>(R.id.tv_account).setOnClickListener { showAccounts(it, marketTabs) }
        // Each tab carries its market code as its tag, which onTabSelected casts back to a String.
        markets.forEach { marketTabs.addTab(marketTabs.newTab().setText(marketTitle(it)).setTag(it)) }
        // The listener is attached after the tabs exist, so the first tab's automatic selection
        // fires nothing; market already holds that tab's code.
        marketTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = onMarketChosen(tab.tag as String)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /** The market whose holdings and today's orders show. */
    fun getMarket(): String = market

    private fun onMarketChosen(newMarket: String) {
        // A pick of the market already shown is ignored, so pages are not told twice.
        if (newMarket == market) return
        market = newMarket
        pages.filterIsInstance<OnMarketChangeListener>().forEach { it.onMarketChanged(newMarket) }
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        // Each return to visibility reloads the assets, the functions and the more links.
        if (isVisible) {
            refreshData()
        }
    }

    fun refreshData() {
        assetsViewModel.refresh()
        homeModel.loadFunctionsAsync(true)
        homeModel.initMoreFunctions(true)
    }

    override fun onResume() {
        super.onResume()
        // Subscribed anew on each resume and disposed at pause. An order refresh event therefore
        // reloads the assets only while the home is resumed, and subscriptions do not pile up.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OrderRefreshEvent::class.java, FragmentEvent.PAUSE)
            .subscribe { assetsViewModel.refresh() }
    }

    override fun onDestroy() {
        homeModel.cancelConfigRequest()
        super.onDestroy()
    }

    /** Picks an account card; its market becomes the chosen market. */
    private fun showAccounts(anchor: View, marketTabs: TabLayout) {
        // Built from the last loaded assets, and empty if none have loaded yet. Card types without
        // an item are dropped, and so are cards of markets this home does not offer.
        val cards = (assetsViewModel.assetsData().value?.holdAssetRespVOS ?: emptyList())
            .mapNotNull { AssetAccountItems.of(it.appCardType) }
            .filter { AppCards.of(it.appCardType).market in markets }
        val current = cards.firstOrNull { AppCards.of(it.appCardType).market == market }
        val popup = AssetAccountPopup(requireContext())
        popup.setAssets(cards, current)
        popup.setOnAssetSelectedListener(object : AssetAccountPopup.AssetSelectListener {
            override fun onAssetSelected(position: Int, accountItem: AssetAccountItem) {
                // Selecting the matching tab goes through onTabSelected, so the pages change
                // market the same way as after a tab tap.
                val cardMarket = AppCards.of(accountItem.appCardType).market
                (0 until marketTabs.tabCount).map { marketTabs.getTabAt(it)!! }
                    .firstOrNull { it.tag == cardMarket }?.select()
            }
        })
        popup.showAsDropDown(anchor)
    }

    /** The fund account the home trades from. */
    private fun showFundAccount() {
        val info = SingleManager.getUserInfo()
        val current = info.availableFundAccountList.firstOrNull { it.fundAccount == info.fundAccount }
        // Shows the display name followed by the number in parentheses. With no matching account
        // the name part is empty, and a null number shows as ().
        fundAccountView.text = "${current?.let { UserUtil.getFundAccountDisplayName(it) } ?: ""}(${info.fundAccount ?: ""})"
    }

    /** Lists the user's fund accounts; a pick switches to it (password step) and the home loads its assets. */
    private fun showFundAccounts() {
        val info = SingleManager.getUserInfo()
        val popup = AccountSwitchPopup(requireContext())
        popup.updateAccounts(info.availableFundAccountList, info.availableFundAccountList.firstOrNull { it.fundAccount == info.fundAccount })
        popup.setOnAccountSelectedListener(object : AccountSwitchPopup.AccountSelectListener {
            override fun onAccountSelected(position: Int, account: LoginResponse.FundAccount) {
                if (account.fundAccount == info.fundAccount) return
                Tip.switchTradeAccount(requireActivity(), account, null) { switched ->
                    if (switched && view != null) {
                        showFundAccount()
                        refreshData()
                        // Only pages already added are asked to reload for the new account.
                        pages.filter { it.isAdded }.filterIsInstance<OnMarketChangeListener>().forEach { it.refreshData() }
                    }
                    null
                }
            }
        })
        popup.showAsDropDown(fundAccountView)
    }

    /** Chooses how positions show (hide all, 100, show all) in the position popup. */
    fun onEditClick() {
        val popup = TradePositionPopup(requireContext())
        popup.selectItem(TradePositionPopup.PositionItem.fromCode(assetsViewModel.positionCode()))
        popup.setPositionListener { item ->
            assetsViewModel.setPositionCode(item.code)
            showPositionCode(item.code)
        }
        popup.showAsDropDown(positionView)
    }

    private fun showPositionCode(code: String) {
        positionView.text = TradePositionPopup.PositionItem.fromCode(code).title
    }

    private fun openLink(item: MoreFunction) {
        // The browser jump is checked before the native one. Any other jumpType, including 0 when
        // the field was never set, goes through the auth link.
        when {
            item.isJumpBrowser() -> homeModel.openExternalUrl(requireContext(), item.link)
            item.isJumpNative() -> SchemeNavigator.navigate(requireContext(), item.link)
            else -> homeModel.openAuthLink(requireContext(), item.link)
        }
    }

    /**
     * Any code other than hk, us and hs gets the crypto title, which is how the crypto home's
     * cryptohash tab is named.
     */
    private fun marketTitle(market: String): String = when (market) {
        "hk" -> getString(R.string.card_hk_stocks)
        "us" -> getString(R.string.card_us_stocks)
        "hs" -> getString(R.string.card_cn_stocks)
        else -> getString(R.string.card_crypto_hash)
    }
}

/** The trade home of the crypto account: its cards and the crypto market only. */
class CryptoAssetFragment : MultiAssetFragment() {
    /**
     * With one market the tab row has a single tab. Being this class also hides the fund-account
     * line and makes AccountListFragment show only crypto cards.
     */
    override val markets: List<String> = listOf("cryptohash")
}
