package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.yx.basic.base.BaseFragment
import java.lang.reflect.ParameterizedType

/**
 * A quote section of the stock page: its view binding (bound over the layout by the binding
 * class's `bind`) and the page's StockDetailViewModel, found by climbing to StockDetailFragment.
 */
abstract class BaseQuoteFragment<VB : ViewBinding> : BaseFragment() {

    protected lateinit var mViewBinding: VB

    /** The analysis section the page shows inside this one, once added. */
    var analyzeFragment: Fragment? = null

    val viewModel: StockDetailViewModel by lazy {
        var owner: Fragment? = parentFragment
        while (owner != null && owner !is StockDetailFragment) {
            owner = owner.parentFragment
        }
        ViewModelProvider(owner ?: this).get(StockDetailViewModel::class.java)
    }

    /** The key of the page's stock in the view model's quotes. */
    fun stockKey(): String = viewModel.stock.id

    @Suppress("UNCHECKED_CAST")
    override fun initBaseView(view: View) {
        super.initBaseView(view)
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VB>
        mViewBinding = type.getMethod("bind", View::class.java).invoke(null, view) as VB
    }
}
