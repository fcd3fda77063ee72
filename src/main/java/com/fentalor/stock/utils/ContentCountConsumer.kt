/*
 * Counts middle-platform config responses that succeed and carry a non-empty content string,
 * adding to the counter shared with fetchMiddlePlatformOrderConfigs.
 */
package com.fentalor.stock.utils

import com.google.gson.JsonObject
import com.yx.basic.model.http.engine.base.BaseResponse

import io.reactivex.rxjava3.functions.Consumer

import kotlin.jvm.internal.Ref

internal class ContentCountConsumer(private val counter: Ref.IntRef) : Consumer<Any> {
    override fun accept(resp: Any) {
        countNonEmptyContent(resp as BaseResponse<*>)
    }

    private fun countNonEmptyContent(it: BaseResponse<*>) {
        if (it.isSuccess) {
            // Throws if the data is not a JsonObject or has no content string.
            val content = (it.data as JsonObject).asJsonObject.get("content").asString
            if (content.isEmpty() == false) counter.element++
        }
    }
}
