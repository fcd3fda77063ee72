/*
 * The result screen for an accepted fund transfer. start puts the FundAllocateApplyResponse into
 * the intent as an extra. initBaseView reads it back and fills in the amount with its currency's
 * display name, the out and in account numbers, and the apply time.
 */
package com.fentalor.stock.module.trade

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.FundAllocateApplyResponse
import com.fentalor.stock.utils.CurrencyNames
import com.fentalor.stock.views.TitleBar
import com.yx.basic.base.BaseActivity

/** The accepted transfer: amount and currency, from and to which account, when. */
class FundAllocateApplyResultActivity : BaseActivity() {

    companion object launcher {
        private const val EXTRA_RESULT = "key_result"

        fun start(context: Context, result: FundAllocateApplyResponse?) {
            context.startActivity(Intent(context, FundAllocateApplyResultActivity::class.java).putExtra(EXTRA_RESULT, result))
        }
    }

    override fun getLayoutId() = R.layout.activity_fund_allocate_result

    override fun initBaseView() {
        val titleBar = requireViewById<TitleBar>(R.id.title_bar)
        titleBar.setTitle(getString(R.string.fund_allocate_result_title))
        // The back action is wired before the result check, so it works even when no result
        // arrives.
        titleBar.leftView.setOnClickListener { finish() }
        // A missing or null result returns early and leaves the amount, accounts and time views as
        // the layout has them.
        val result = intent.getSerializableExtra(EXTRA_RESULT) as FundAllocateApplyResponse? ?: return
        requireViewById<TextView>(R.id.tv_amount).text = "${result.amount} ${CurrencyNames.displayName(result.currency)}"
        requireViewById<TextView>(R.id.tv_accounts).text = getString(R.string.fund_allocate_result_accounts, result.outAccountNo, result.inAccountNo)
        requireViewById<TextView>(R.id.tv_time).text = result.applyTime
    }
}
