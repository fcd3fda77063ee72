package lock;

/**
 * Monitor shared by the caches that are built lazily (NewsCache locks on this class).
 */
public final class CacheLock {
    private CacheLock() {
    }
}
