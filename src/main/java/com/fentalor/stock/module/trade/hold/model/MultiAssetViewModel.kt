package com.fentalor.stock.module.trade.hold.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.utils.SharedPrefsUtils
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The user's asset cards (holdings and orders per card kind) and how positions are displayed:
 * the position code of the trade-position popup ("0" hide all, "100", "" show all), kept per user.
 * hiddenState is true while all positions are hidden. Each answer puts its holdings on the card
 * templates of AssetAccountItems.
 */
class MultiAssetViewModel : ViewModel() {

    private val assets = MutableLiveData<AssetsResponse>()
    private val hidden = MutableLiveData(positionCode() == HIDE_ALL)
    private var request: Disposable? = null

    fun assetsData(): LiveData<AssetsResponse> = assets

    fun hiddenState(): LiveData<Boolean> = hidden

    fun refresh() {
        request?.dispose()
        request = TradeLoader.get().queryAssets().subscribe({ response ->
            val data = response.data
            if (response.isSuccess && data != null) {
                data.holdAssetRespVOS?.forEach { AssetAccountItems.of(it.appCardType)?.holdAsset = it }
                assets.value = data
            }
        }, { })
    }

    fun positionCode(): String = SharedPrefsUtils.getTools().getString(SharedPrefsTools.buildUserKey(KEY_POSITION), "")

    fun setPositionCode(code: String) {
        SharedPrefsUtils.getTools().saveString(SharedPrefsTools.buildUserKey(KEY_POSITION), code)
        hidden.value = code == HIDE_ALL
        assets.value = assets.value
    }

    override fun onCleared() {
        request?.dispose()
    }

    companion object {
        const val HIDE_ALL = "0"
        private const val KEY_POSITION = "tradePositionDisplay"
    }
}
