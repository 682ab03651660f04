/*
 * Pairs a BrowserTextChannel with a key. The static concurrent map named sessions is one instance,
 * shared by all threads.
 */
package app.signaling;

import java.util.concurrent.ConcurrentHashMap;

public final class SignalingSession {
    public static final ConcurrentHashMap sessions = new ConcurrentHashMap();
    public final Object key;
    public final BrowserTextChannel signaling;

    public SignalingSession(BrowserTextChannel browserTextChannel, Object key) {
        this.signaling = browserTextChannel;
        this.key = key;
    }
}
