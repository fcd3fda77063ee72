package tab;

/**
 * A tab page that its container can send back to the top and refresh.
 */
public interface ScrollableTab {

    void scrollToTop();

    void autoRefreshWithScroll();
}
