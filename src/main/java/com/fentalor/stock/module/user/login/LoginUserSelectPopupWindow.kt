/*
 * A popup that lists saved login accounts as rows built in code inside a ScrollView. setData
 * copies the entries and rebuilds the rows. Tapping a label reports its index and item to the
 * selected listener. Tapping "×" drops the entry from memory and from LoginRepository, rebuilds
 * the rows, then reports the removed index and item.
 */
package com.fentalor.stock.module.user.login

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.yx.basic.base.BaseActivity

/**
 * The drop-down of the accounts logged in on this device: a tap picks one, its "×" forgets it.
 */
class LoginUserSelectPopupWindow(private val activity: BaseActivity) : PopupWindow(activity) {

    private val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private val items = mutableListOf<LoginUserItem>()
    private var onItemSelected: ((Int, LoginUserItem) -> Unit)? = null
    private var onItemDismissed: ((Int, LoginUserItem) -> Unit)? = null

    /**
     * Being focusable and touchable outside lets a tap outside the popup close it. Only the height
     * is set here, so the width comes from the caller.
     */
    init {
        contentView = ScrollView(activity).apply { addView(list) }
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
    }

    /**
     * The entries are copied, so later changes to the caller's list do not reach the popup until
     * setData is called again.
     */
    fun setData(data: List<LoginUserItem>) {
        items.clear()
        items.addAll(data)
        render()
    }

    fun setOnItemSelectedListener(listener: (Int, LoginUserItem) -> Unit) {
        onItemSelected = listener
    }

    /** Called after an entry was forgotten. */
    fun setOnDismissedListener(listener: (Int, LoginUserItem) -> Unit) {
        onItemDismissed = listener
    }

    /** The entries still offered, one a line; "" when none is left. */
    fun getInput(): String = items.joinToString("\n") { label(it) }

    /**
     * A phone entry reads "+<area> <phone>", and a null area code leaves just "+". Otherwise the
     * authCode is shown, or "" when both are missing.
     */
    private fun label(item: LoginUserItem): String =
        if (!item.phone.isNullOrEmpty()) "+${item.areaCode ?: ""} ${item.phone}" else item.authCode ?: ""

    private fun render() {
        list.removeAllViews()
        // Twelve dp converted to pixels; for example, a density of 3 gives 36 px of padding on
        // each side.
        val pad = (12 * activity.resources.displayMetrics.density).toInt()
        items.forEachIndexed { index, item ->
            val row = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL }
            row.addView(TextView(activity).apply {
                text = label(item)
                setPadding(pad, pad, pad, pad)
                // The index is captured when the row is rendered. Each rebuild renumbers the rows
                // that remain.
                setOnClickListener { onItemSelected?.invoke(index, item) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(TextView(activity).apply {
                text = "×"
                setPadding(pad, pad, pad, pad)
                setOnClickListener {
                    items.remove(item)
                    // The repository removes entries by data-class equality, so only saved entries
                    // equal in all four fields are dropped.
                    LoginRepository.remove(item)
                    render()
                    // The listener runs after the rebuild and gets the index the entry had before
                    // it was removed.
                    onItemDismissed?.invoke(index, item)
                }
            })
            list.addView(row)
        }
    }
}
