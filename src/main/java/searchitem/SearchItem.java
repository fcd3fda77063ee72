package searchitem;

/** A row of the global search results. */
public interface SearchItem {
}
