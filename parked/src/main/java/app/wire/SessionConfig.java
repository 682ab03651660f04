/*
 * Copies three fields out of a BrowserAuth into typed final fields when it is constructed.
 */
package app.wire;

import app.circle.BrowserAuth;

public final class SessionConfig {
    public final HostConfig hostConfig;
    public final ClientInfo clientInfo;
    public final SessionState sessionState;

    /**
     * Each cast throws ClassCastException if the source field holds some other type.
     */
    public SessionConfig(final BrowserAuth browserAuth) {
        this.hostConfig = (HostConfig)browserAuth.hostConfig;
        this.clientInfo = (ClientInfo)browserAuth.clientInfo;
        this.sessionState = (SessionState)browserAuth.sessionState;
    }
}
