/*
 * Drives the deal statistics screen of a quote and shares TickDealViewModel with the hosting
 * activity. Filter choices are written into the view model's NewsReadStore. The direction, period
 * and trading-day popups each update that store and then call reload, which requests deals again,
 * plus a US quote for US stocks. A radio group, visible only for US stocks with full US quote
 * access, swaps between a price child fragment and an exchange child fragment by tag. initBaseView
 * must assign params before any popup or setupPopups reads it.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import dealfilter.DealFilterState
import dealfilter.NewsReadStore
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentDealStaticsBinding
import com.fentalor.stock.utils.ResourceUtils
import com.yx.basic.base.BaseBindModelFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.log.YXLog

class DealStaticsFragment : BaseBindModelFragment<FragmentDealStaticsBinding, TickDealViewModel>() {

    /**
     * This points at the view model's store, so filter edits are seen by every fragment sharing
     * that view model; it is assigned in initBaseView, so the lazy popups must not be touched
     * earlier.
     */
    private lateinit var params: NewsReadStore
    companion object {
        fun newInstance(sessionType: Int) = DealStaticsFragment().apply {
            arguments = Bundle().apply {
                putInt("key_session_type", sessionType)
            }
        }

    }

    private val directionPopup by lazy {
        val directionNames = ResourceUtils.getStringArray(R.array.deal_directions)
        FilterPopup(requireContext(), directionNames.toList()) { i, v ->
            mViewBinding.tvDirection.text = v
            params.direction = i
            // Each direction index picks a list of codes; for example, index 2 gives listOf(1, 3),
            // while index 0 or anything above 4 gives an empty list. A mode of 0 becomes 1 and any
            // other mode becomes 2.
            mViewModel.filterState.value = DealFilterState(
                when (i) {
                    1 -> listOf(2, 3)
                    2 -> listOf(1, 3)
                    3 -> listOf(3)
                    4 -> listOf(1, 2)
                    else -> listOf()
                }, direction = params.direction, mode = params.mode.let { if (it == 0) 1 else 2 }
            )
            reload()
        }
    }

    private val periodPopup by lazy {
        val periodNames = when {
            mViewModel.stock.market == "us" -> ResourceUtils.getStringArray(R.array.deal_period_us)
            mViewModel.stock.market == "hk" -> ResourceUtils.getStringArray(R.array.deal_period_hk)
            else -> ResourceUtils.getStringArray(R.array.deal_period_hs)
        }
        // Popup position i maps to periodTypes[i]; for example, position 1 selects period type 0.
        val periodTypes = if ((mViewModel.stock.market == "us" || mViewModel.stock.market == "hk")) arrayOf(3, 0, 1, 2) else arrayOf(3, 0, 1)
        FilterPopup(
            requireContext(), periodNames.toList()
        ) { i, v ->
            mViewBinding.tvPeriod.text = v
            params.periodType = periodTypes[i]
            reload()
        }.apply {
            // The first name is the default, then it is replaced by the name whose type equals the
            // stored periodType; if none matches, the first name stays selected.
            setSelectedValue(periodNames[0])
            periodTypes.forEachIndexed { index, type ->
                if (type == params.periodType) {
                    setSelectedValue(periodNames[index])
                }
            }
        }

    }

    private fun showStaticsFragment(type: Int) {
        val transaction =childFragmentManager.beginTransaction()
        val fragments = childFragmentManager.fragments
        // Every child is hidden first so only the target is visible, and existing children are
        // reused by tag so their state survives switching.
        fragments.forEach { transaction.hide(it) }
        val tag = tagFor(type)
        var fragment = childFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = createStaticsFragment(type)
            transaction.add(R.id.content, fragment, tag)
        } else {
            transaction.show(fragment)
        }
        // This commits synchronously, so the child exists right away, and it does not throw after
        // the state has been saved.
        transaction.commitNowAllowingStateLoss()

    }

    private fun setupPopups() {
        mViewBinding.tvDirection.setOnClickListener {
            directionPopup.showAsDropDown(it)
        }
        val periodNames = when {
            mViewModel.stock.market == "us" -> ResourceUtils.getStringArray(R.array.deal_period_us)
            mViewModel.stock.market == "hk" -> ResourceUtils.getStringArray(R.array.deal_period_hk)
            else -> ResourceUtils.getStringArray(R.array.deal_period_hs)
        }
        // This looks up periodType in the order 3, 0, 1, 2; for example, type 1 gives index 2, and
        // an unknown type gives -1, which is coerced to 0.
        mViewBinding.tvPeriod.text = periodNames[listOf(3, 0, 1, 2).indexOf(params.periodType).coerceIn(0, periodNames.size - 1)]
        mViewBinding.tvPeriod.setOnClickListener {
            periodPopup.showAsDropDown(it)
        }
    }


    /**
     * Any type other than 1 maps to the price tag, the same split as createStaticsFragment, so tag
     * lookups find the matching fragment.
     */
    private fun tagFor(type: Int): String = when (type) {
        1 -> "statics_exchange"
        else -> "statics_price"
    }

    private fun createStaticsFragment(type: Int) = when (type) {
        1 -> DealStaticsExchangeFragment.newInstance()
        else -> DealStaticsPriceFragment.newInstance()
    }

    private fun reload() {
        if (mViewModel.stock.isUSStock) {
            mViewModel.loadUsQuote()
        }
        mViewModel.loadDeals()
    }


    private fun bindTimeLongs(timeLongs: List<Long>) {
        // Timestamps in yyyyMMddHHmmssSSS form become day strings, and positions stay aligned with
        // timeLongs so choice i stores timeLongs[i].
        val times = timeLongs.map {
            DateUtil.changeDateFormat(it.toString(), "yyyyMMddHHmmssSSS", "yyyy-MM-dd")
        }
        // A new popup is built on every emission and the label resets to the first day, so the
        // list must not be empty.
        FilterPopup(
            requireContext(), times
        ) { i, v ->
            mViewBinding.tvTradingDay.text = v
            params.timestamp = timeLongs[i]
            reload()
        }.apply {
            setSelectedValue(times[0])
            mViewBinding.tvTradingDay.text = times[0]
            mViewBinding.tvTradingDay.setOnClickListener {
                showAsDropDown(it)
            }
        }

    }


    override fun initViewModel(): TickDealViewModel {
        // Scoping the view model to the activity lets sibling fragments share it and its store.
        return ViewModelProvider(mActivity as FragmentActivity).get(TickDealViewModel::class.java)
    }

    override fun initBaseView(rootView: View?) {
        super.initBaseView(rootView)
        params = mViewModel.newsReadStore

        // This runs before setupPopups so the period label reflects the argument; without
        // arguments, the store keeps its current periodType.
        arguments?.let {
            // Maps the session type argument to the period type used by the filter
            params.periodType = when (it.getInt("key_session_type")) {
                0 -> 3
                1 -> 0
                2 -> 1
                3 -> 2
                else -> 3
            }
        }
        if (mViewModel.stock.isUSStock && SingleManager.getUserInfo().isAllUSQuoteAccess) {
            mViewBinding.rgStaticsType.visibility = View.VISIBLE
        } else {
            mViewBinding.rgStaticsType.visibility = View.GONE
        }
        mViewBinding.rgStaticsType.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.radio_price) {
                showStaticsFragment(0)
            } else {
                showStaticsFragment(1)
            }
        }
        // The price view is shown first whether or not the radio group is visible.
        showStaticsFragment(0)
        setupPopups()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        YXLog.d(TAG, "onViewCreated")
        // The request starts first and results arrive through LiveData, observed for the view's
        // lifecycle only.
        mViewModel.loadTimeLongs()
        mViewModel.timeLongs.observe(viewLifecycleOwner) {
            bindTimeLongs(it)
        }
    }
}
