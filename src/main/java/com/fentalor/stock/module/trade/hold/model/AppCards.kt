package com.fentalor.stock.module.trade.hold.model

/** An asset card kind of the trade page: its type number and the market it trades. */
class AppCard(val cardType: Int, val market: String)

/** The card kinds: all accounts (default), HK, US, A-shares, US options and the two crypto venues. */
object AppCards {
    const val DEFAULT = 0
    const val HK = 1
    const val US = 2
    const val CN = 3
    const val US_OPTION = 4
    const val CRYPTO_OSL = 5
    const val CRYPTO_HASH = 6

    private val default = AppCard(DEFAULT, "hk")
    private val hk = AppCard(HK, "hk")
    private val us = AppCard(US, "us")
    private val cn = AppCard(CN, "hs")
    private val usOption = AppCard(US_OPTION, "usoption")
    private val cryptoOsl = AppCard(CRYPTO_OSL, "cryptoosl")
    private val cryptoHash = AppCard(CRYPTO_HASH, "cryptohash")

    @JvmStatic fun defaultCard() = default
    @JvmStatic fun hkCard() = hk
    @JvmStatic fun usCard() = us
    @JvmStatic fun cnCard() = cn
    @JvmStatic fun usOptionCard() = usOption
    @JvmStatic fun cryptoOslCard() = cryptoOsl
    @JvmStatic fun cryptoHashCard() = cryptoHash

    /** The card of a type; the default card for an unknown type. */
    @JvmStatic
    fun of(cardType: Int): AppCard =
        listOf(hk, us, cn, usOption, cryptoOsl, cryptoHash).firstOrNull { it.cardType == cardType } ?: default

    @JvmStatic
    fun isCrypto(cardType: Int) = cardType == CRYPTO_OSL || cardType == CRYPTO_HASH
}
