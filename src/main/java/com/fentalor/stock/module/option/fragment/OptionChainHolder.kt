/*
 * Picks one side of an option chain: each OptionType subclass gives a title and takes its rows
 * from a chain stream answer, and OptionChainHolder hands both on for the side it was built with.
 */
package com.fentalor.stock.module.option.fragment

import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtils
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import com.yx.quote.domainmodel.stream.OptionChainStream

/** One side of a chain: its title and its rows in an answer. */
abstract class OptionType {
    abstract val title: String
    abstract fun rows(stream: OptionChainStream): List<OptionChainData>?
}

class OptionTypeCall : OptionType() {
    /**
     * Looked up from resources on every read, not stored.
     */
    override val title: String get() = ResourceUtils.getString(R.string.option_call)
    /**
     * The stream's list is returned as is and may be null.
     */
    override fun rows(stream: OptionChainStream): List<OptionChainData>? = stream.call
}

class OptionTypePut : OptionType() {
    override val title: String get() = ResourceUtils.getString(R.string.option_put)
    override fun rows(stream: OptionChainStream): List<OptionChainData>? = stream.put
}

/** The side a list page shows. */
class OptionChainHolder(private val type: OptionType) {
    val title: String get() = type.title

    fun convert(stream: OptionChainStream): List<OptionChainData>? = type.rows(stream)
}
