/*
 * Shows one fund account. The intent passes the account number, which also becomes the title. load
 * asks for all assets and keeps only the cards of that account. It writes one line of totals per
 * card, then one line per holding across those cards.
 */
package com.fentalor.stock.module.trade.hold

import android.app.Activity
import android.content.Intent
import com.fentalor.stock.R
import com.fentalor.stock.base.DetailScreenActivity
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.hold.model.AssetAccountItems
import com.yx.basic.utils.Utils

/** One fund account (tap on its asset card): the cards' assets and the holdings, from the trade home's asset call. */
class AccountActivity : DetailScreenActivity() {
    companion object {
        @JvmStatic
        fun open(activity: Activity, account: String?) {
            activity.startActivity(Intent(activity, AccountActivity::class.java).putExtra("key_account", account))
        }
    }

    private var account: String? = null

    override fun getBundleData() {
        account = intent.getStringExtra("key_account")
        title = account
    }

    override fun load() {
        TradeLoader.get().queryAssets().compose(bindToLifecycle()).subscribe({ response ->
            val cards = response.data?.holdAssetRespVOS.orEmpty().filter { it.fundAccount == account }
            // A failed call shows the server's message and no holdings.
            if (!response.isSuccess) return@subscribe show(response.msg, null)
            show(cards.joinToString("\n") {
                getString(R.string.account_card_values, AssetAccountItems.of(it.appCardType)?.accountName, Utils.reBuildNum(2, it.totalAsset),
                    it.currency, Utils.reBuildNum(2, it.cash), Utils.reBuildNum(2, it.marketValue))
            }, lines(cards.flatMap { it.holdInfos.orEmpty() }.map {
                "${it.symbolName ?: it.symbol}  ${it.holdingBalance?.toBigDecimal()?.stripTrailingZeros()?.toPlainString()}  " +
                    Utils.reBuildNum(2, it.absMarketValueLocal ?: 0.0)
            }))
        }, { show(it.message, null) })
    }
}
