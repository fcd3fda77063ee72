package searchitem;

/** A spacer row between sections of the global search results. */
public class SpaceItem implements SearchItem {
}
