package sorting;

/**
 * The warrant list's sort types and the title row's columns: column 0 price (sort type 1),
 * 1 change rate (2), 2 volume (3), 3 expiry (4), 4 strike (5).
 */
public final class SortConverter {

    private SortConverter() {
    }

    /** The column of a sort type (-1 when no column shows it). */
    public static int toStateCode(int sortType) {
        return sortType >= 1 && sortType <= 5 ? sortType - 1 : -1;
    }

    /** The sort type of a column. */
    public static int toSortType(int column) {
        return column + 1;
    }
}
