/*
 * Factory for CenterConfigHolder's lazy ConfigLoader; each call builds a new ConfigLoader.
 */
package com.fentalor.stock.utils

import com.fentalor.stock.module.config.api.ConfigLoader

internal class ConfigLoaderProvider : () -> ConfigLoader {

    override operator fun invoke() = ConfigLoader()
}
