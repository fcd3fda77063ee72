/*
 * Factory for CenterConfigHolder's lazily created Gson.
 */
package com.fentalor.stock.utils

import com.google.gson.Gson

internal class GsonProvider : () -> Gson {

    override operator fun invoke() = Gson()
}
