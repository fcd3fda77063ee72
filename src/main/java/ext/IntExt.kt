package ext

/** The value, or def when it is null. */
fun Int?.orDefault(def: Int): Int = this ?: def
