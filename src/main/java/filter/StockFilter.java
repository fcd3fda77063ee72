package filter;

/**
 * Shortens labels for narrow places.
 */
public final class StockFilter {

    private StockFilter() {
    }

    /** The text cut to at most max characters, the cut marked with "…". */
    public static String limitLength(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "…";
    }
}
