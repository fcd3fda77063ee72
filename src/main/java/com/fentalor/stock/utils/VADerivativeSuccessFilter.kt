/*
 * Passes only successful VA responses to VADerivativeSaver, so a failure stores nothing and a
 * later fetch retries.
 */
package com.fentalor.stock.utils

import com.yx.basic.model.http.engine.base.BaseResponse

import io.reactivex.rxjava3.functions.Predicate

internal class VADerivativeSuccessFilter : Predicate<Any> {
    override fun test(t: Any): Boolean {
        return isSuccess(t as BaseResponse<*>)
    }

    private fun isSuccess(it: BaseResponse<*>) = it.isSuccess
}
