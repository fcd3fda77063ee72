/*
 * Shows a customizable grid of home shortcuts above read-only grids grouped by section, and lets
 * the user add, remove and reorder those shortcuts. The home grid uses the one operable adapter,
 * which can be dragged. Its contents decide which add or remove icons the section grids show, and
 * whether the screen is in edit mode. A lazily built HomeFunctionModel supplies the home and
 * "more" lists through LiveData, along with the sorted item list that is split into sections by
 * category code. Entering edit mode puts every adapter into editing. Leaving it either saves the
 * new order or reloads the saved one, and any add or remove rebinds every section grid so their
 * icons stay in step.
 */
package com.fentalor.stock.module.trade.hold

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.fentalor.stock.R
import com.fentalor.stock.bean.ISortIconLabel
import com.fentalor.stock.databinding.ActivityMoreFunctionsBinding
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse.MoreFunction
import com.fentalor.stock.module.trade.hold.adapter.MoreFunctionAdapter
import com.fentalor.stock.module.trade.hold.model.HomeFunctionModel
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.setPaddingH
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.utils.SkinUtil
import kotlin.LazyThreadSafetyMode.NONE
import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator
import iconlabel.IconLabelItem

class MoreActivity : BaseBindActivity<ActivityMoreFunctionsBinding>() {

    /**
     * Filled from the "key_market" extra in initBaseData, and readable but not writable from
     * outside the class.
     */
    var market: String? = null
        private set

    /**
     * Built on first access, so it captures whatever market holds at that moment, falling back to
     * "hk" when it is null.
     */
    private val viewModel: HomeFunctionModel by lazy(NONE) {
        HomeFunctionModel(this, market ?: "hk", intent.getBooleanExtra("FROM_MULTI_ASSET_PAGE", false))
    }

    /**
     * Read once, so every section update works on the same snapshot of the sorted items.
     */
    private val functionList by lazy(NONE) {
        viewModel.functionItemsSorted
    }

    /**
     * The operable adapter for the home grid, whose data is the reference list of selected
     * shortcuts used by isSelected and by the size limits.
     */
    private val adapter by lazy {
        createAdapter(true)
    }

    /**
     * Grid in which position 0, the title string every list here starts with, takes all count
     * columns and each later item takes one. With count 5, the title fills row one and items
     * follow five to a row.
     */
    class FunLayoutManager(context: Context, count: Int) : GridLayoutManager(context, count) {
        init {
            // the first cell (section title) spans the whole row
            spanSizeLookup = object : SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position > 0) 1 else count
                }
            }
        }
    }

    override fun initBaseView() {
        super.initBaseView()
        mViewBinding.titleBar.run {
            setLeftViewOnClickListener(::onBackClick)
            setTitle(ResourceUtils.getString(R.string.all_functions))
            rightView.run {
                setText(R.string.edit)
                setOnClickListener(::onEditClick)
            }
            leftRightView.apply {
                setPaddingH(this@run.resources.getDimensionPixelSize(R.dimen.common_margin))
                setTextColor(ContextCompat.getColor(this@run.context, R.color.textColorThird))
                setOnClickListener(::onDoneClick)
            }
        }

        mViewBinding.rvHomeFunctions.run {
            // A zero remove duration makes a deleted shortcut vanish at once instead of animating
            // out.
            itemAnimator?.removeDuration = 0
            layoutManager = FunLayoutManager(this@MoreActivity, 5)
            // Stable ids are turned on before the adapter is attached, because RecyclerView does
            // not allow changing this once observers are registered.
            this@MoreActivity.adapter.setHasStableIds(true)
            this.adapter = this@MoreActivity.adapter
            this@MoreActivity.adapter.getItemTouchHelper().attachToRecyclerView(this)
        }
        // The title is added only when data is non-empty, so an empty or null result posts an
        // empty list and clears the home grid.
        viewModel.homeFunctionsLiveData.observe(this) { data ->
            val list = arrayListOf<Any?>()
            if (data != null && data.isNotEmpty()) {
                list.add(ResourceUtils.getString(R.string.home_function))
                list.addAll(data)
            }
            adapter.updateData(list)
        }

        val recyclerViews = arrayOf(
            mViewBinding.rvTrade,
            mViewBinding.rvFund,
            mViewBinding.rvStock,
            mViewBinding.rvAccount,
            mViewBinding.rvEquity,
            mViewBinding.rvMoreFunctions
        )
        // Each section grid gets its own non-operable adapter and four columns.
        recyclerViews.forEach { recyclerView ->
            recyclerView.run {
                layoutManager = FunLayoutManager(this@MoreActivity, 4)
                this.adapter = createAdapter(false)
            }
        }

        // Runs after every grid has its adapter, because the section updates cast the adapters
        // they find on the views.
        refreshHome()
        updateTradeSection()
        updateFundSection()
        updateStockSection()
        updateAccountSection()
        updateEquitySection()
        observeSelection()
    }

    private fun observeSelection() {
        viewModel.moreFunctionsLiveData.observe(this) { result ->
            if (result.isNullOrEmpty()) {
                mViewBinding.rvMoreFunctions.visibility = View.GONE
            } else {
                mViewBinding.rvMoreFunctions.visibility = View.VISIBLE
                val adapter = mViewBinding.rvMoreFunctions.adapter as SlimAdapter
                adapter.updateData(result)
            }
        }
        // The observer is registered first, so the first value from initMoreFunctions is not
        // missed.
        viewModel.initMoreFunctions(false)
    }

    private fun onDoneClick(view: View) {
        setEditMode(editMode = false, refresh = true)
    }

    private fun onEditClick(view: View) {
        // The edit button toggles: it enters edit mode, and when pressed again it leaves with
        // refresh false, which saves the order.
        setEditMode(editMode = !adapter.isEditing() , false)
    }

    override fun onBackPressed() {
        // Back while editing leaves edit mode the same way cancel does, reloading instead of
        // saving. It only closes the screen when not editing.
        if (adapter.isEditing()) {
            setEditMode(false, refresh = true)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The pending config request is cancelled before super.onDestroy tears the activity down.
        viewModel.cancelConfigRequest()
        super.onDestroy()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * With refresh true, a changed order is thrown away by reloading through refreshHome. With
     * refresh false, the current home list is saved by saveFunctionOrder. Home state changes only
     * when isSortChanged reports a change; otherwise the adapter just leaves editing.
     */
    private fun setEditMode(editMode: Boolean, refresh: Boolean) {
        // Section adapters get the same editing flag as the home grid, and the model is told to
        // block clicks while editing.
        viewModel.setBlockClicks(editMode)
        val recyclerViews = arrayOf(
            mViewBinding.rvTrade,
            mViewBinding.rvFund,
            mViewBinding.rvStock,
            mViewBinding.rvAccount,
            mViewBinding.rvEquity,
            mViewBinding.rvMoreFunctions
        )
        recyclerViews.forEach { recyclerView ->
            (recyclerView.adapter as MoreFunctionAdapter).setEditing(editMode)
        }
        // Read once, before the title bar and adapter state are touched, and used only when
        // leaving edit mode.
        val sortChanged = adapter.isSortChanged()
        mViewBinding.titleBar.run {
            if (editMode) {
                rightView.setText(R.string.complete)
                leftView.visibility = View.GONE
                leftRightView.visibility = View.VISIBLE
                leftRightView.setText(R.string.cancel)
                adapter.updateEditState(true, true)
            } else {
                rightView.setText(R.string.edit)
                leftView.visibility = View.VISIBLE
                leftRightView.visibility = View.GONE
                if (sortChanged) {
                    adapter.updateEditState(false, !refresh)
                    if (refresh) {
                        refreshHome()
                    } else {
                        viewModel.saveFunctionOrder(adapter.getData())
                    }
                } else {
                    adapter.updateEditState(false, true)
                }
            }
        }
    }

    /**
     * Asks the model to load the home list again; the result comes back through
     * homeFunctionsLiveData.
     */
    private fun refreshHome() {
        viewModel.loadFunctionsAsync(false)
    }

    // items are grouped into sections by their category code range
    private fun updateTradeSection() {
        val tradeList = arrayListOf<Any?>()
        tradeList.add(ResourceUtils.getString(R.string.trade))
        tradeList.addAll(functionList.filter { it.category() in 100..<200 })
        val adapter = mViewBinding.rvTrade.adapter as SlimAdapter
        adapter.updateData(tradeList)
    }

    private fun updateFundSection() {
        val fundList = arrayListOf<Any?>()
        fundList.add(ResourceUtils.getString(R.string.fund))
        fundList.addAll(functionList.filter { it.category() in 200..<300 })
        if (fundList.size > 1) {
            mViewBinding.rvFund.visibility = View.VISIBLE
            val adapter = mViewBinding.rvFund.adapter as SlimAdapter
            adapter.updateData(fundList)
        } else {
            mViewBinding.rvFund.visibility = View.GONE
        }
    }

    private fun updateStockSection() {
        val stockList = arrayListOf<Any?>()
        stockList.add(ResourceUtils.getString(R.string.stock))
        stockList.addAll(functionList.filter { it.category() in 300..<400 })
        if (stockList.size > 1) {
            mViewBinding.rvStock.visibility = View.VISIBLE
            val adapter = mViewBinding.rvStock.adapter as SlimAdapter
            adapter.updateData(stockList)
        } else {
            mViewBinding.rvStock.visibility = View.GONE
        }
    }

    private fun updateAccountSection() {
        val accountList = arrayListOf<Any?>()
        accountList.add(ResourceUtils.getString(R.string.accounts))
        accountList.addAll(functionList.filter { it.category() in 400..<500 })
        if (accountList.size > 1) {
            mViewBinding.rvAccount.visibility = View.VISIBLE
            val adapter = mViewBinding.rvAccount.adapter as SlimAdapter
            adapter.updateData(accountList)
        } else {
            mViewBinding.rvAccount.visibility = View.GONE
        }
    }

    private fun updateEquitySection() {
        val equityList = arrayListOf<Any?>()
        equityList.add(getString(R.string.equity))
        equityList.addAll(functionList.filter { it.category() in 500..<600 })
        if (equityList.size > 1) {
            mViewBinding.rvEquity.visibility = View.VISIBLE
            val adapter = mViewBinding.rvEquity.adapter as SlimAdapter
            adapter.updateData(equityList)
        } else {
            mViewBinding.rvEquity.visibility = View.GONE
        }
    }

    private fun createAdapter(isOperable: Boolean): MoreFunctionAdapter {
        // SlimAdapter picks the layout by data type: a String becomes a section title, and
        // IconLabelItem or MoreFunction becomes an operation cell. The result is cast to
        // MoreFunctionAdapter, the class passed to create.
        return SlimAdapter
            .create(MoreFunctionAdapter::class.java)
            .operable(isOperable)
            .register(R.layout.item_more_title, String::class.java) { data, injector ->
                bindTitle(isOperable, data, injector)
            }
            .register(R.layout.item_operation, IconLabelItem::class.java) { data, injector ->
                bindOperationItem(isOperable, data, injector)
            }
            .register(R.layout.item_operation, MoreFunction::class.java) { data, injector ->
                bindFunctionItem(isOperable, data, injector)
            } as MoreFunctionAdapter
    }

    private fun bindTitle(isOperable: Boolean, data: String, injector: IViewInjector) {
        injector.text(R.id.tv_title, data)
        val desc = injector.findViewById<TextView>(R.id.tvDesc)
        // The description under a title shows only on the home grid while editing.
        desc.visibility = if (isOperable && isEditMode()) View.VISIBLE else View.GONE
    }

    /**
     * Every grid, section grids included, reads edit state from the home adapter.
     */
    private fun isEditMode(): Boolean {
        return adapter.isEditing()
    }

    private fun bindOperationItem(isOperable: Boolean, data: IconLabelItem, injector: IViewInjector) {
        val iv = injector.findViewById<ImageView>(R.id.iv_img)
        val tv = injector.findViewById<TextView>(R.id.tv_desc)
        iv.setImageResource(data.iconRes())
        tv.text = data.label()
        data.clickListener()?.let {
            injector.itemView().setOnClickListener(it)
        }
        val ivEdit = injector.findViewById<ImageView>(R.id.ivEdit)
        bindEditIcon(ivEdit, data, isOperable)
    }

    private fun bindEditIcon(ivEdit: ImageView, data: ISortIconLabel, isOperable: Boolean) {
        val selected = isSelected(data)
        // The home grid shows the icon on every cell in edit mode. Section grids show it only for
        // items not yet on the home grid, so a shortcut that is already chosen cannot be added
        // twice. The icon shows remove for selected items and add for the others.
        ivEdit.visibility = if (isEditMode() && (isOperable || !selected)) View.VISIBLE else View.GONE
        ivEdit.setImageResource(if (selected) R.drawable.icon_remove else R.drawable.icon_add)
        ivEdit.setOnClickListener { onToggleClick(data, it) }
    }

    private fun onToggleClick(data: ISortIconLabel, it: View) {
        if (isSelected(data)) {
            removeFunction(data)
        } else {
            addFunction(data)
        }
    }

    private fun bindFunctionItem(isOperable: Boolean, data: MoreFunction, injector: IViewInjector) {
        val iv = injector.findViewById<ImageView>(R.id.iv_img)
        val tv = injector.findViewById<TextView>(R.id.tv_desc)
        // When skin mode is 1, logoDarkMode is loaded if it is non-empty and logo otherwise. Every
        // other mode loads logo.
        when (SkinUtil.getSkinMode()) {
            1 -> {
                if (!data.logoDarkMode.isNullOrEmpty()) {
                    Glide.with(iv)
                        .load(data.logoDarkMode).into(iv)
                } else Glide.with(iv)
                    .load(data.logo)
                    .into(iv)
            }
            else-> {
                Glide.with(iv)
                    .load(data.logo)
                    .into(iv)
            }
        }
        tv.text = data.name
        injector.itemView().setOnClickListener {
            onFunctionClick(data, it)
        }
        val ivEdit = injector.findViewById<ImageView>(R.id.ivEdit)
        bindEditIcon(ivEdit, data, isOperable)
    }

    /**
     * Clicks are ignored while editing. Otherwise browser links open externally, native links go
     * through SchemeNavigator, and anything else goes through openAuthLink.
     */
    private fun onFunctionClick(it: MoreFunction, view: View) {
        if (adapter.isEditing()) return
        if (it.isJumpBrowser()) {
            viewModel.openExternalUrl(this, it.link)
        } else if (it.isJumpNative()) {
            SchemeNavigator.navigate(this, it.link)
        } else {
            viewModel.openAuthLink(this, it.link)
        }
    }

    private fun refreshRecyclerViews() {
        val recyclerViews = arrayOf(
            mViewBinding.rvTrade,
            mViewBinding.rvFund,
            mViewBinding.rvStock,
            mViewBinding.rvAccount,
            mViewBinding.rvEquity,
            mViewBinding.rvMoreFunctions
        )
        // Every grid is rebound in full because add or remove icons depend on the home list. The
        // return leaves the whole method at the first adapter that is not a MoreFunctionAdapter.
        recyclerViews.forEach { recyclerView ->
            val adapter = recyclerView.adapter as? MoreFunctionAdapter ?: return
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }

    private fun removeFunction(data: ISortIconLabel) {
        // itemCount counts the title too, so 2 means one function is left. Title plus one shortcut
        // gives 2, and the removal is refused.
        if (adapter.itemCount <= 2) {
            // 首页功能从1减少到0
            Tip.showToastQuiet(getString(R.string.at_least_to_add_1))
            return
        }
        adapter.removeItem(data)
        refreshRecyclerViews()
    }

    private fun addFunction(data: ISortIconLabel) {
        // With the title counted, 10 means nine functions are already on the home grid, so a tenth
        // add is refused.
        if (adapter.itemCount >= 10) {
            Tip.showToastQuiet(getString(
                R.string.up_to_9_can_be_added
            ))
            return
        }
        adapter.addItem(data)
        refreshRecyclerViews()
    }

    /**
     * Scans the home grid's data by getItemId. The title string fails the ISortIconLabel check and
     * is skipped.
     */
    private fun isSelected(data: ISortIconLabel): Boolean {
        adapter.getData().forEach { item ->
            if (item is ISortIconLabel && item.getItemId() == data.getItemId()) {
                return true
            }
        }
        return false
    }

    override fun initBaseData() {
        super.initBaseData()
        market = intent.getStringExtra("key_market")
    }

    companion object Launcher {
        /**
         * Puts in the two extras under the keys that initBaseData and the viewModel initializer
         * read back.
         */
        fun start(
            context: Context,
            market: String,
            fromMultiAssetPage: Boolean
        ) {
            val intent = Intent(context, MoreActivity::class.java)
            intent.putExtra("key_market", market)
            intent.putExtra("FROM_MULTI_ASSET_PAGE", fromMultiAssetPage)
            context.startActivity(intent)
        }
    }
}
