package dealfilter

/**
 * The deal statistics' query: the direction choice, the mode, the trading session (period type
 * 0, 1, 2, or 3 for the whole day) and the trading day (yyyyMMddHHmmssSSS, 0 for the latest).
 */
class NewsReadStore {
    var direction: Int = 0
    var mode: Int = 0
    var periodType: Int = 3
    var timestamp: Long = 0
}
