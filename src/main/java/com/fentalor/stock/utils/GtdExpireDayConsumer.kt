/*
 * Saves each GTD expiry response through CenterConfigHolder.saveGtdExpireDay under today's date
 * key. The data must be a GTDExpireDayResponse, or the cast throws.
 */
package com.fentalor.stock.utils

import com.fentalor.stock.module.trade.api.response.GTDExpireDayResponse
import com.yx.basic.model.http.engine.base.BaseResponse

import io.reactivex.rxjava3.functions.Consumer

internal class GtdExpireDayConsumer : Consumer<Any> {
    override fun accept(resp: Any) {
        saveGtdExpireDayFromResponse(resp as BaseResponse<*>)
    }

    private fun saveGtdExpireDayFromResponse(it: BaseResponse<*>) {
        CenterConfigHolder.saveGtdExpireDay(it.data as GTDExpireDayResponse)
    }
}
