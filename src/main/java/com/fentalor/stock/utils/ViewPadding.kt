package com.fentalor.stock.utils

import android.view.View

/** Sets the same start and end padding, keeping top and bottom. */
fun View.setPaddingH(padding: Int) {
    setPaddingRelative(padding, paddingTop, padding, paddingBottom)
}
