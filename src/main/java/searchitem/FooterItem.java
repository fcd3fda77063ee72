package searchitem;

/** The footer row under the global search results. */
public class FooterItem implements SearchItem {
}
