package com.yx.basic

import com.yx.basic.common.Global

/**
 * The brokers the app can be built for, each with its app type. This build's type is
 * Global.getAppType() (85), which none of them has, so their special cases stay off here.
 */
enum class Organization(val appType: Int) {
    SHIFU(1),
    FUCHANG(2),
    FUCHANG_HS(3),
    FUCE(4),
    BETA(5),
    YUANYU(6),
    DIYISHANGHAI(7),
    FAZHAN(8),
    CAITONG(9),
    HUAYING(10),
    DASHENG(11)
}

/**
 * True when this build is the given organization's app.
 */
fun checkType(organization: Organization): Boolean = organization.appType == Global.getAppType()
