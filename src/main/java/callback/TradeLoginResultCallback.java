package callback;

/**
 * The result of a trade login: success (Boolean), error code (Integer) and message (String).
 */
public interface TradeLoginResultCallback {
    void onResult(Object success, Object errno, Object msg);
}
