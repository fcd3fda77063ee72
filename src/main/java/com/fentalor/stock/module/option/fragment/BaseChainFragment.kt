package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBinding
import com.yx.basic.base.BaseBindFragment

/**
 * Base of the option-chain pages: watches the visible rows after scrolls (loadVisibleRange, with
 * no delay) and remembers that a request showed the loading view, so the page scrolls to the
 * price once its answer comes.
 */
abstract class BaseChainFragment<VB : ViewBinding> : BaseBindFragment<VB>() {

    private var showLoading = false

    override fun getBundleData() {
        super.getBundleData()
    }

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
    }

    /** Watches the rows first..last (inclusive); the first push comes after delay seconds. */
    abstract fun loadVisibleRange(first: Int, last: Int, maturityPeriodType: Int?)

    fun watchVisibleRange(first: Int, last: Int) {
        loadVisibleRange(first, last, 0)
    }

    fun updateShowLoading(show: Boolean) {
        showLoading = show
    }

    /** True once after a request that showed the loading view. */
    fun shouldScrollToPrice(): Boolean {
        val scroll = showLoading
        showLoading = false
        return scroll
    }
}
