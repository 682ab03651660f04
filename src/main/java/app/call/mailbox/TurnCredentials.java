/*
 * Holds TURN servers with the wall-clock time they expire, and hands them out only while enough
 * validity remains.
 */
package app.call.mailbox;

import java.util.ArrayList;
import java.util.List;

public final class TurnCredentials {
    /**
     * Matches turn: or turns: followed by a bracketed hex-and-colon literal or a host name that
     * starts and ends with a letter or digit. An optional port of 1 to 5 digits and an optional
     * transport of udp or tcp may follow.
     */
    public static final kotlin.text.Regex TURN_URI_PATTERN = new kotlin.text.Regex("^(turn|turns):(\\[[0-9A-Fa-f:]+\\]|[A-Za-z0-9](?:[A-Za-z0-9.-]*[A-Za-z0-9])?)(?::([0-9]{1,5}))?(?:\\?transport=(udp|tcp))?$");
    public static final kotlin.text.Regex USERNAME_PATTERN = new kotlin.text.Regex("^[0-9]{10}:[A-Za-z0-9_-]{22}$");
    public static final kotlin.text.Regex CREDENTIAL_PATTERN = new kotlin.text.Regex("^[A-Za-z0-9+/]{27}=$");
    public final long expiresAtMs;
    public final ArrayList servers;

    @Override
    public final String toString() {
        return "TurnCredentials(expiresAtMs=" + this.expiresAtMs + ", servers=<redacted>)";
    }

    public TurnCredentials(long expiresAtMs2, ArrayList servers2) {
        this.expiresAtMs = expiresAtMs2;
        this.servers = servers2;
    }

    // Servers are only handed out while more than 30 seconds of validity remain.
    public static final List activeServers(TurnCredentials $this$activeServers, long nowMs) {
        $this$activeServers.getClass();
        boolean z;
        // nowMs must be positive, otherwise IllegalArgumentException. With expiry 100000, now
        // 60000 leaves 40000 ms and returns the servers through t6.m_2.Z, while now 70000 leaves
        // exactly 30000 and returns an empty list.
        if (nowMs > 0) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            if ($this$activeServers.expiresAtMs <= nowMs ? false : true) {
                if (($this$activeServers.expiresAtMs - nowMs) > 30000) {
                    return t6.m_2.Z($this$activeServers.servers);
                }
                return kotlin.collections.CollectionsKt.emptyList();
            }
            return kotlin.collections.CollectionsKt.emptyList();
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
    }
}
