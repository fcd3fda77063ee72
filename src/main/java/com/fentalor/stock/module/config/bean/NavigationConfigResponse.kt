package com.fentalor.stock.module.config.bean

/**
 * The app's menu config: a version and the menu functions by key.
 */
data class NavigationConfigResponse(
    val version: Int = 0,
    val function: Map<String, Any?> = emptyMap()
)
