package compare

import com.yx.quote.domainmodel.model.Stock

/** A stock on the K-line comparison screen and whether it is picked; equal when the stocks are. */
data class KStock(val stock: Stock) {
    var isSelected: Boolean = false
}
