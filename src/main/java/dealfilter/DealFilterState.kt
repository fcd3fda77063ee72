package dealfilter

/**
 * The deal statistics' direction filter: the direction codes kept (1 buy, 2 sell, 3 neutral;
 * empty keeps all), the popup's choice and the mode sent (1 or 2).
 */
data class DealFilterState(val directions: List<Int>, val direction: Int = 0, val mode: Int = 1)
