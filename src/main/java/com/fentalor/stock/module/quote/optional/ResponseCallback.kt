/*
 * Observes a server response: on success it calls the callback with the stored value, and
 * otherwise it shows the response message as a toast.
 */
package com.fentalor.stock.module.quote.optional

import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ApiObserver

class ResponseCallback(private val callback: (Int) -> Unit, private val value: Int) : ApiObserver<BaseResponse<*>>() {
    override fun onNext(response: BaseResponse<*>) {
        if (response.isSuccess) {
            callback.invoke(value)
        } else {
            Tip.showToastQuiet(response.msg)
        }
    }
}
