/*
 * Writes each VA derivative response's data as JSON under the date key it was built with;
 * isVADerivative reads that entry back as a list.
 */
package com.fentalor.stock.utils

import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.SharedPrefsUtils

import io.reactivex.rxjava3.functions.Consumer

internal class VADerivativeSaver(private val key: String) : Consumer<Any> {
    override fun accept(resp: Any) {
        saveVADerivativeResponse(resp as BaseResponse<*>)
    }

    private fun saveVADerivativeResponse(it: BaseResponse<*>) {
        SharedPrefsUtils.getTools().saveString(key, CenterConfigHolder.gson.toJson(it.data))
    }
}
