package com.usmart.draw

import android.content.Context
import com.fentalor.stock.module.quote.view.drawLine.DrawLineProvider

/**
 * The chart engine's settings: the app context and the provider of the line-drawing tools.
 */
class DrawManager private constructor() {

    var context: Context? = null
        private set
    var drawLineProvider: DrawLineProvider? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        private val instance = DrawManager()

        fun getInstance(): DrawManager = instance
    }
}
