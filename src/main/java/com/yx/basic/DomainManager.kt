package com.yx.basic

import com.yx.basic.base.BaseApplication
import com.yx.basic.common.AppConnEnvMgr
import java.util.Properties

/**
 * The backend's base URLs by domain name (the loaders' "Domain-Name" header), read from the
 * settings asset. Every domain defaults to the current environment's "server.url.<env>", else
 * "server.url"; the system property stock.server.url overrides them all.
 */
object DomainManager {

    const val SETTINGS_ASSET = "settings.properties"
    const val URL_PROPERTY = "stock.server.url"

    private val settings = Properties()

    /** Whether the user may switch the domain (setting "domain.switch"). */
    @JvmStatic
    var switch = false

    /** (Re)reads the settings asset. */
    @JvmStatic
    @Synchronized
    fun fetchConfig() {
        val loaded = Properties()
        BaseApplication.get().assets.open(SETTINGS_ASSET).use { loaded.load(it) }
        settings.clear()
        settings.putAll(loaded)
        switch = settings.getProperty("domain.switch").toBoolean()
    }

    @JvmStatic
    @Synchronized
    fun getBaseUrl(domain: String?): String {
        System.getProperty(URL_PROPERTY)?.takeIf { it.isNotEmpty() }?.let { return it }
        if (settings.isEmpty) fetchConfig()
        return settings.getProperty("domain.$domain") ?: getEnvUrl(AppConnEnvMgr.getCurrEnvValue())
    }

    /** The base URL of an environment (AppConnEnvMgr's "prd", "uat", "sit"): "server.url.<env>", else "server.url". */
    @JvmStatic
    @Synchronized
    fun getEnvUrl(env: String): String {
        System.getProperty(URL_PROPERTY)?.takeIf { it.isNotEmpty() }?.let { return it }
        if (settings.isEmpty) fetchConfig()
        return settings.getProperty("server.url.$env") ?: settings.getProperty("server.url")
    }
}
