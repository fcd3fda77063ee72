/*
 * Captures the generic type List<VADerivativeResponse> so that Gson builds elements of that class
 * in isVADerivative.
 */
package com.fentalor.stock.utils

import com.google.gson.reflect.TypeToken
import com.fentalor.stock.module.trade.api.response.VADerivativeResponse

internal class VADerivativeListType : TypeToken<List<VADerivativeResponse>>()
