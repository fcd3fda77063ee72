/*
 * Shows a list of asset-account cards in a RecyclerView, fed by the assets LiveData of a shared
 * MultiAssetViewModel. The view model comes from the nearest ancestor CryptoAssetFragment, else
 * the nearest MultiAssetFragment, else the activity, so pages under one parent share it. Each new
 * response goes through bindAssets, which rebuilds dataList, collapses empty cards on first load,
 * calls the onDataUpdated hook and refreshes the adapter. Subclasses supply the card layout and
 * bindItem, and the fragment's concrete type picks which counts the card title shows. Collapse
 * state is kept in collapsedKeys by appCardType and flipped by taps on a card's arrow.
 */
package com.fentalor.stock.module.trade.hold

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentBaseAccountListBinding
import com.fentalor.stock.databinding.ItemAssetCardHiddenBinding
import com.fentalor.stock.enter.MainActivity
import com.fentalor.stock.module.share.hold.ShareHoldMarketDialog
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.hold.model.AssetAccountItem
import com.fentalor.stock.module.trade.hold.model.AssetAccountItems
import com.fentalor.stock.module.trade.hold.model.MultiAssetViewModel
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.Organization
import com.yx.basic.checkType
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.bean.KeyValue
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.feature.Feature
import route.RouteUri
import feature.FeatureSwitch

/**
 * @Description: 列表的fragment
 */
@Suppress("UNUSED_VARIABLE", "UNCHECKED_CAST", "UNUSED_VALUE", "SENSELESS_COMPARISON")
abstract class BaseAccountListFragment : BaseFragment() {

    /**
     * Assigned in initContentView; the lazy adapter reads its recyclerView, so the adapter must
     * not be touched before that call.
     */
    protected lateinit var mViewBinding: FragmentBaseAccountListBinding

    /**
     * Resolved on first use, because the parent chain is only known once the fragment is attached;
     * the scope decides which pages see the same assets data.
     */
    protected val viewModel: MultiAssetViewModel by lazy {
        val cryptoFragment = findCryptoFragment()
        val multiFragment = findMultiAssetFragment()
        when {
            cryptoFragment != null -> ViewModelProvider(cryptoFragment).get(MultiAssetViewModel::class.java)
            multiFragment != null -> ViewModelProvider(multiFragment).get(MultiAssetViewModel::class.java)
            else -> ViewModelProvider(mActivity as BaseActivity).get(MultiAssetViewModel::class.java)
        }
    }

    /**
     * Mutated in place by bindAssets and given to the adapter through updateData; holds
     * AssetAccountItem cards followed by one PlaceHolder.
     */
    protected val dataList = mutableListOf<Any>()
    /**
     * Kept across rebinds, so a card the user collapsed or expanded keeps that state when new data
     * arrives.
     */
    protected val collapsedKeys = mutableSetOf<Int>()
    /**
     * Set by the first non-null response, so empty cards are auto-collapsed once and later updates
     * do not undo the user's toggles.
     */
    private var assetsLoaded = false
    /**
     * Snapshot of the view model's hidden state taken at the last bind; null counts as not hidden.
     */
    private var assetsHidden = false

    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register(itemLayoutId, AssetAccountItem::class.java) { assetAccount, injector ->
                val hold = assetAccount.holdAsset
                // The special hidden account opens the fund page on tap instead of the account
                // screen.
                val isHiddenAccount = assetAccount == AssetAccountItems.hidden()
                injector.clicked(R.id.ivShare) {
                    ShareHoldMarketDialog().apply {
                        setAccount(assetAccount)
                        show(this@BaseAccountListFragment.childFragmentManager)
                    }
                }
                injector.clicked(R.id.v_assets_info) {
                    if (assetAccount.isClickable) {
                        if (isHiddenAccount) {
                            // HUAYING opens the in-app fund tab when TRADE_FUND is on, else the
                            // fund web page; other organizations open the fund tab only when the
                            // feature is on, and the tap does nothing otherwise.
                            if (checkType(Organization.HUAYING)) {
                                if (FeatureSwitch.isEnabled(Feature.TRADE_FUND)) {
                                    // 跳转至基金首页
                                    val intent =
                                        Intent(requireContext(), MainActivity::class.java).apply {
                                            data = RouteUri.build(
                                                "/main",
                                                KeyValue("tag", "fund")
                                            )
                                        }
                                    startActivity(intent)
                                } else {
                                    val url = HttpDomainPath.buildWebUrl("/hqzx/market/fund.html")
                                    CommonWebViewActivity.start(
                                        requireContext(),
                                        "",
                                        url
                                    )
                                }
                            } else {
                                if (FeatureSwitch.isEnabled(Feature.TRADE_FUND)) {
                                    val intent =
                                        Intent(requireContext(), MainActivity::class.java).apply {
                                            data = RouteUri.build(
                                                "/main",
                                                KeyValue("tag", "fund")
                                            )
                                        }
                                    startActivity(intent)
                                }
                            }

                        } else {
                            AccountActivity.open(mActivity, assetAccount.account)
                        }
                    }
                }
                // Count shown in the title depends on the subclass, e.g. an AccountListFragment
                // card with 3 holdInfos reads "Name(3)"; a null holding or list gives 0.
                val count = if (this@BaseAccountListFragment is AccountListFragment) {
                    hold?.holdInfos?.size ?: 0
                } else if (this@BaseAccountListFragment is AccountListTodayOrderFragment) {
                    hold?.todayOrders?.size ?: 0
                } else if (this@BaseAccountListFragment is AccountListConditionOrSmartOrderFragment) {
                    // Smart orders win when both modes report true.
                    if (isSmartOrder()) {
                        hold?.smartOrders?.size ?: 0
                    } else {
                        if (isConditionOrder()) {
                            hold?.conditionOrders?.size ?: 0
                        } else {
                            0
                        }
                    }
                } else {
                    0
                }
                injector.image(R.id.account_type_iv, assetAccount.iconRes)
                injector.text(R.id.account_name_tv, String.format("%s(%s)", assetAccount.accountName, count))
                val collapsed = collapsedKeys.contains(assetAccount.appCardType)
                // Arrow points at 90 degrees when collapsed and at -90 when expanded, matching
                // whether the content is hidden on the next line.
                injector.findViewById<View>(R.id.item_iv_arrow).setRotation(if (collapsed) 90f else -90f)
                injector.visibility(R.id.item_layout_content, if (collapsed) View.GONE else View.VISIBLE)
                injector.clicked(R.id.layout_mask_arrow) {
                    if (collapsedKeys.contains(assetAccount.appCardType)) {
                        collapsedKeys.remove(assetAccount.appCardType)
                    } else {
                        collapsedKeys.add(assetAccount.appCardType)
                    }
                    // Rebinds only this row, which re-reads collapsedKeys to set the arrow and the
                    // content visibility.
                    adapter.notifyItemChanged(injector.getItemPosition())
                }
                bindItem(assetAccount, injector)
            }
            .register(R.layout.place_holder, PlaceHolder::class.java) { _, _ -> }
            .register(R.layout.item_asset_card_hidden, HiddenCard::class.java) { bean, injector ->
                val view = ItemAssetCardHiddenBinding.bind(injector.itemView())
                // A fully hidden market also shows the top image and the edit link; a partly
                // hidden one shows only the text.
                view.itemTvTitle.setText(
                    if (bean.isAllHidden) getString(R.string.all_positions_in_the_market_have_been_set_to_hide) else
                        getString(R.string.some_positions_in_the_market_have_been_set_to_hide)
                )
                view.itemIvTop.visibility = if (bean.isAllHidden) View.VISIBLE else View.GONE
                view.itemTvEdit.visibility = if (bean.isAllHidden) View.VISIBLE else View.GONE
                injector.clicked(R.id.item_tv_edit) {
                    // Edit works only when the direct parent is a MultiAssetFragment; any other
                    // parent makes the tap a no-op.
                    val parent = requireParentFragment() as? MultiAssetFragment
                    parent?.onEditClick()
                }
            }
            .attachTo(mViewBinding.recyclerView)
            .updateData(dataList)
    }

    override fun initContentView(inflater: LayoutInflater, container: ViewGroup): View {
        mViewBinding = FragmentBaseAccountListBinding.inflate(inflater)
        initBaseView(mViewBinding.root)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps a layout manager that the layout may already set.
        if (mViewBinding.recyclerView.layoutManager == null) {
            mViewBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        }
        // Re-attaches the lazily built adapter, since a recreated view brings a new RecyclerView
        // while the adapter outlives it.
        adapter.attachTo(mViewBinding.recyclerView)
        // Tied to the view lifecycle, so updates stop when the view is destroyed.
        viewModel.assetsData().observe(viewLifecycleOwner) { bindAssets(it) }
    }

    override fun onVisibleChange(b: Boolean) {
        super.onVisibleChange(b)
        // bindAssets skips work while not showing, so a page coming into view shows the last value
        // held by the view model.
        if (b) {
            bindAssets(viewModel.assetsData().value)
        }
    }

    override fun onSkinChanged(b: Boolean) {
        // Rebinds every row so each one is drawn again after the skin switch.
        adapter.notifyDataSetChanged()
    }

    /**
     * Called at the end of each card bind to fill the subclass-specific content.
     */
    abstract fun bindItem(item: AssetAccountItem, injector: IViewInjector)

    /**
     * Filter hook applied to the known cards before they are listed; the default keeps all.
     */
    protected open fun isVisibleAccount(assetAccount: AssetAccountItem): Boolean = true

    protected open fun bindAssets(response: AssetsResponse?) {
        // While hidden, binding is skipped; onVisibleChange replays the latest value when the page
        // shows.
        if (!isShowing()) return
        assetsHidden = viewModel.hiddenState().value ?: false
        dataList.clear()
        // Each response entry is matched to a known card by appCardType and unknown types are
        // dropped; e.g. types [1, 99] with only 1 known yield one card plus the PlaceHolder.
        val visibleItems = response?.holdAssetRespVOS?.map { item ->
            AssetAccountItems.all().firstOrNull { it.appCardType == item.appCardType }
        }?.filterNotNull()
        // A null response or null list leaves dataList empty with no PlaceHolder.
        if (visibleItems != null) {
            dataList.addAll(visibleItems.filter(::isVisibleAccount))
            dataList.add(PlaceHolder())
        }
        // Only cards whose list is present and empty collapse; a null list gives a null size,
        // which is not equal to 0.
        if (!assetsLoaded && response != null) {
            assetsLoaded = true
            for (item in dataList.filterIsInstance<AssetAccountItem>()) {
                val hold = item.holdAsset
                if (this is AccountListFragment) {
                    if (hold?.holdInfos?.size == 0) collapsedKeys.add(item.appCardType)
                } else if (this is AccountListTodayOrderFragment) {
                    if (hold?.todayOrders?.size == 0) collapsedKeys.add(item.appCardType)
                } else if (this is AccountListConditionOrSmartOrderFragment) {
                    // Condition and smart checks run independently, so either empty list collapses
                    // the card.
                    if ((this as AccountListConditionOrSmartOrderFragment).isConditionOrder()) {
                        if (hold?.conditionOrders?.size == 0) {
                            collapsedKeys.add(item.appCardType)
                        }
                    }
                    if ((this as AccountListConditionOrSmartOrderFragment).isSmartOrder()) {
                        if (hold?.smartOrders?.size == 0) {
                            collapsedKeys.add(item.appCardType)
                        }
                    }
                }
            }
        }
        onDataUpdated(dataList)
        if (mViewBinding != null) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs after dataList is rebuilt and before the adapter refresh, so subclasses can add or
     * reorder rows.
     */
    protected open fun onDataUpdated(data: MutableList<Any>) {}

    protected val isAssetsHidden: Boolean
        get() = assetsHidden

    private fun findCryptoFragment(): Fragment? = findParentFragment(CryptoAssetFragment::class.java)

    private fun findMultiAssetFragment(): Fragment? = findParentFragment(MultiAssetFragment::class.java)

    /**
     * Walks up the parent chain and returns the nearest match, or null at the top.
     */
    private fun findParentFragment(target: Class<*>): Fragment? {
        var fragment: Fragment? = parentFragment
        while (fragment != null) {
            if (target.isInstance(fragment)) {
                return fragment
            }
            fragment = fragment.parentFragment
        }
        return null
    }

    /**
     * Layout used for every AssetAccountItem row; the adapter binds the shared views above in it
     * before bindItem.
     */
    abstract val itemLayoutId: Int

    /**
     * Row stating that some or all positions in a market are hidden; allHidden picks the message
     * and whether the edit link shows.
     */
    protected class HiddenCard(private val allHidden: Boolean) {
        val isAllHidden: Boolean
            get() = allHidden
    }

    /**
     * Marker object for a row with an empty layout placed after the cards.
     */
    protected class PlaceHolder
}
