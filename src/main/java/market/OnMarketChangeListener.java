package market;

/** A page that shows one market's data and follows the host's market switch. */
public interface OnMarketChangeListener {
    void onMarketChanged(String market);

    /** Loads the page's data again. */
    void refreshData();
}
