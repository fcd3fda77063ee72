package com.fentalor.stock.module.user.login

import com.google.gson.reflect.TypeToken
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager

/**
 * The accounts that logged in on this device, newest first, for the login screens to offer again.
 */
object LoginRepository {

    private const val KEY_LOGIN_USERS = "key_login_user_items"
    private const val MAX_ITEMS = 10

    private val tools by lazy { SharedPrefsTools("login_users") }

    /**
     * Puts the account first; an earlier entry with the same phone or account is replaced.
     */
    @JvmStatic
    fun save(item: LoginUserItem) {
        val items = load().filterNot {
            (!item.phone.isNullOrEmpty() && it.areaCode == item.areaCode && it.phone == item.phone) ||
                (item.phone.isNullOrEmpty() && !item.authCode.isNullOrEmpty() && it.authCode == item.authCode)
        }
        tools.saveString(KEY_LOGIN_USERS, SingleManager.getGson().toJson((listOf(item) + items).take(MAX_ITEMS)))
    }

    /** Forgets an account. */
    @JvmStatic
    fun remove(item: LoginUserItem) {
        tools.saveString(KEY_LOGIN_USERS, SingleManager.getGson().toJson(load().filterNot { it == item }))
    }

    /** The accounts that logged in by phone. */
    @JvmStatic
    fun loadUserItems(): List<LoginUserItem> = load().filter { !it.phone.isNullOrEmpty() }

    /** The accounts that logged in by account name. */
    @JvmStatic
    fun loadAuthItems(): List<LoginUserItem> = load().filter { it.phone.isNullOrEmpty() && !it.authCode.isNullOrEmpty() }

    private fun load(): List<LoginUserItem> {
        val json = tools.getString(KEY_LOGIN_USERS) ?: return emptyList()
        return SingleManager.getGson().fromJson(json, object : TypeToken<List<LoginUserItem>>() {}.type)
    }
}
