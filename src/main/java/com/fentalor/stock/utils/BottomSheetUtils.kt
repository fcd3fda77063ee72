package com.fentalor.stock.utils

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Common set-up of bottom sheets. */
object BottomSheetUtils {

    /**
     * Opens the sheet fully (or at peekHeight when above 0); skipCollapsed closes it in one drag
     * instead of stopping at the peek height.
     */
    fun setupBottomSheet(dialog: BottomSheetDialog, skipCollapsed: Boolean, peekHeight: Int = 0) {
        dialog.behavior.skipCollapsed = skipCollapsed
        if (peekHeight > 0) {
            dialog.behavior.peekHeight = peekHeight
            dialog.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
