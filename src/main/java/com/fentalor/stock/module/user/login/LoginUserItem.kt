package com.fentalor.stock.module.user.login

/**
 * An account that logged in on this device: by phone (area code and phone) or by account
 * (authCode, the account typed in).
 */
data class LoginUserItem(
    val loginMode: Int,
    val areaCode: String?,
    val phone: String?,
    val authCode: String?
)
