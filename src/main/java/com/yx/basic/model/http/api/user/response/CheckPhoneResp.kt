package com.yx.basic.model.http.api.user.response

/**
 * What the backend knows of a phone number before login: the broker (counter) it belongs to and
 * its accounts, personal (userType 0) or organisation (userType 1).
 */
class CheckPhoneResp {

    var brokerId: String? = null
    var list: List<Item> = emptyList()

    /** The broker id as a number, or null when there is none. */
    fun brokerId2Int(): Int? = brokerId?.trim()?.toIntOrNull()

    class Item {
        var userType: Int = 0
        var isPasswordSet: Boolean = false
        var isNewDevice: Boolean = false
        var isRegistered: Boolean = false
    }
}
