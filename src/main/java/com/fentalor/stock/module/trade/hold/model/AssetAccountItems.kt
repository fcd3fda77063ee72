package com.fentalor.stock.module.trade.hold.model

import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtils
import com.yx.basic.common.SingleManager

/**
 * The asset-card templates, one per card kind, for the signed-in user's accounts (securities
 * cards open the trade account, crypto cards the crypto account), plus the fund card shown for
 * hidden accounts. The same objects are handed out until the user's accounts change, so cards
 * compare by identity and keep the holdings the asset model puts on them.
 */
object AssetAccountItems {

    private var owner: String? = null
    private var items: List<AssetAccountItem> = emptyList()
    private var hiddenItem: AssetAccountItem? = null

    @JvmStatic
    fun all(): List<AssetAccountItem> {
        refresh()
        return items
    }

    @JvmStatic
    fun hidden(): AssetAccountItem {
        refresh()
        return hiddenItem!!
    }

    /** The template of a card type, or null. */
    @JvmStatic
    fun of(cardType: Int): AssetAccountItem? = all().firstOrNull { it.appCardType == cardType }

    @Synchronized
    private fun refresh() {
        val user = SingleManager.getUserInfo()
        val key = "${user.fundAccount}/${user.cryptoFundAccount}"
        if (key == owner && hiddenItem != null) return
        owner = key
        val trade = user.fundAccount
        val crypto = user.cryptoFundAccount
        items = listOf(
            AssetAccountItem(AppCards.HK, R.drawable.ic_card_hk, ResourceUtils.getString(R.string.card_hk_stocks), trade),
            AssetAccountItem(AppCards.US, R.drawable.ic_card_us, ResourceUtils.getString(R.string.card_us_stocks), trade),
            AssetAccountItem(AppCards.CN, R.drawable.ic_card_cn, ResourceUtils.getString(R.string.card_cn_stocks), trade),
            AssetAccountItem(AppCards.US_OPTION, R.drawable.ic_card_us, ResourceUtils.getString(R.string.card_us_options), trade),
            AssetAccountItem(AppCards.CRYPTO_OSL, R.drawable.ic_account_crypto, ResourceUtils.getString(R.string.card_crypto_osl), crypto),
            AssetAccountItem(AppCards.CRYPTO_HASH, R.drawable.ic_account_crypto, ResourceUtils.getString(R.string.card_crypto_hash), crypto),
        )
        hiddenItem = AssetAccountItem(99, R.drawable.ic_card_fund, ResourceUtils.getString(R.string.card_funds), null)
    }
}
