/*
 * Committed entry built by BrowserTextTask: the key, its own digest copy and the staged stamp.
 */
package app.browser;

public final class SortEntry {
    public final SortKey key;
    public final byte[] digest;
    public final long stamp;

    public SortEntry(SortKey key, byte[] digest, long stamp) {
        this.key = key;
        this.digest = digest;
        this.stamp = stamp;
    }
}
