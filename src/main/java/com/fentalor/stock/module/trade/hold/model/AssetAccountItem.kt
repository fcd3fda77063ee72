package com.fentalor.stock.module.trade.hold.model

import androidx.annotation.DrawableRes
import com.fentalor.stock.module.trade.api.response.AssetsResponse

/**
 * One asset card (an account kind such as HK stocks or crypto): its card type, icon and name, the
 * fund account it opens and, once assets load, its holdings and orders.
 */
class AssetAccountItem(
    val appCardType: Int,
    @DrawableRes val iconRes: Int,
    val accountName: String,
    val account: String? = null,
    val isClickable: Boolean = true,
) {
    var holdAsset: AssetsResponse.HoldAssetItem? = null
}
