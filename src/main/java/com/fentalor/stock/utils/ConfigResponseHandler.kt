/*
 * Receives each item from fetchInitialConfigs' merged stream and routes its data by runtime type.
 * Navigation JSON, organization info, recommended operation keys, default watch list stocks and
 * the order query option each go to CenterConfigHolder, shared preferences or the stock manager.
 * Unsuccessful responses are dropped, and an item that isn't a BaseResponse makes the cast throw.
 */
package com.fentalor.stock.utils

import com.google.gson.JsonObject
import com.fentalor.stock.module.config.bean.OrganizationInfoResponseV2
import com.fentalor.stock.module.trade.api.response.DefaultWatchListResponse
import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp
import com.fentalor.stock.module.trade.api.response.SystemConfigResponse
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.quote.domainmodel.model.Stock

import feature.FeatureSwitch

import io.reactivex.rxjava3.functions.Consumer

internal class ConfigResponseHandler : Consumer<Any> {
    override fun accept(resp: Any) {
        handleResponse(resp as BaseResponse<*>)
    }

    private fun handleResponse(resp: BaseResponse<*>) {
        if (!resp.isSuccess) return
        val data = resp.data
        // Data of any other type is ignored.
        when (data) {
            is JsonObject -> CenterConfigHolder.applyNavigationConfig(data.toString())
            is OrganizationInfoResponseV2 -> {
                CenterConfigHolder.saveOrganizationInfo(data)
            }

            is SystemConfigResponse -> {
                // Stored under the key that recommendOperations reads and splits on commas.
                data.recommendKeys.also {
                    SharedPrefsUtils.getTools()
                        .saveString("KEY_RECOMMEND_OPERATION", it)
                }
            }

            is DefaultWatchListResponse -> {
                // Parses each market's comma-separated ids, then adds a market only when its
                // switch is on. For example, with hk on, us off and fund on, the list gets the hk
                // stocks and then the fund stocks.
                val strToStocks = StockListParser()
                val hkStocks = strToStocks(data.hk, "hk")
                val usStocks = strToStocks(data.us, "us")
                val fundStocks = strToStocks(data.fund, "of")
                val optionalStock = mutableListOf<Stock>()
                if (FeatureSwitch.isEnabled(Feature.OPTIONAL_HK)) optionalStock.addAll(hkStocks)
                if (FeatureSwitch.isEnabled(Feature.OPTIONAL_US)) optionalStock.addAll(usStocks)
                if (FeatureSwitch.isEnabled(Feature.OPTIONAL_FUND)) optionalStock.addAll(fundStocks)

                SingleManager.getOptStockManager().initIndexStockIfNeed(optionalStock)
                }

            is OrderQueryOptionResp -> {
                // Makes the option available through CenterConfigHolder.orderQueryOption.
                CenterConfigHolder.orderQueryOptionCache = data
                }
            }
        }
}
