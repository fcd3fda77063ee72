/*
 * Holds one strike price together with the call-side and put-side option chain data at that
 * strike.
 */
package app.options

import com.yx.quote.domainmodel.model.quote.data.OptionChainData

data class OptionTChain(
    val call: OptionChainData,
    val put: OptionChainData,
    val strikePrice: Double
)
