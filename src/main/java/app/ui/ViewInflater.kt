/*
 * Inflates a layout resource with a ViewGroup's context and does not attach the new view to that
 * group.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 布局文件填充类
 */
abstract class ViewInflater {

    /**
     * Passing false for attachToRoot lets the parent supply layout params, but the caller must add
     * the returned view itself.
     */
    companion object {

        /**
         * 使用ViewGroup生成Layout
         *
         * @param layoutResId 布局资源id
         */
        @JvmStatic
        fun ViewGroup.inflate2(layoutResId: Int): View = LayoutInflater.from(this.context)
            .inflate(
                layoutResId,
                this,
                false
            )

    }

}
