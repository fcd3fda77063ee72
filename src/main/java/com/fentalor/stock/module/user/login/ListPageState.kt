/*
 * Holds mutable list page state next to a fixed loginType, with predicates that compare loginType
 * against 0, 1, -1 and 3. Text fields start empty, keyword and items start null, selected starts
 * true and page starts at 0.
 */
package com.fentalor.stock.module.user.login

class ListPageState(val loginType: Int) {

    var selected: Boolean = true
    var page: Int = 0
    var keyword: String? = null
    var hint: String = ""
    var subtitle: String = ""
    var label: String = ""
    var title: String = ""
    var footer: String = ""
    var summary: String = ""
    var tag: String = ""
    var description: String = ""
    var extra: String = ""
    var items: List<*>? = null

    fun isType0(): Boolean {
        return loginType == 0
    }

    fun isType1(): Boolean {
        return loginType == 1
    }

    fun isTypeMinus1(): Boolean {
        return loginType == -1
    }

    fun isType3(): Boolean {
        return loginType == 3
    }

}
