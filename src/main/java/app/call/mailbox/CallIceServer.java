/*
 * Describes one STUN or TURN server as a validated, immutable value. The constructor checks URL
 * length and scheme and that username and credential come as a bounded pair; isRelay tells TURN
 * from STUN by URL prefix, and toString shows neither the URL nor the credentials.
 */
package app.call.mailbox;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * One ICE server. Credentials are present together or not at all; toString
 * redacts them.
 */
public final class CallIceServer {
    public final String url;
    public final String username;
    public final String credential;

    public CallIceServer(String url, String username, String credential) {
        this.url = url;
        this.username = username;
        this.credential = credential;
        // Lengths here count UTF-16 chars, so a URL must have 1 to 256 of them.
        if (url.length() <= 0 || url.length() > 256) {
            throw new IllegalArgumentException("invalid ICE server url");
        }
        // Prefixes are matched case-sensitively, so "STUN:host" is refused.
        if (!StringsKt.startsWith(url, "stun:", false) && !StringsKt.startsWith(url, "turn:", false)
                && !StringsKt.startsWith(url, "turns:", false)) {
            throw new IllegalArgumentException("unsupported ICE server scheme");
        }
        // True when exactly one of the two is null, for example a username with no credential.
        if ((username == null) != (credential == null)) {
            throw new IllegalArgumentException("credentials must be given as a pair");
        }
        if (username != null && (username.length() <= 0 || username.length() > 256)) {
            throw new IllegalArgumentException("invalid ICE username");
        }
        if (credential != null && (credential.length() <= 0 || credential.length() > 256)) {
            throw new IllegalArgumentException("invalid ICE credential");
        }
    }

    public final boolean isRelay() {
        // Both prefixes are tested because "turns:" does not start with "turn:"; any URL that
        // passed the constructor and matches neither is a stun: server.
        return StringsKt.startsWith(url, "turn:", false) || StringsKt.startsWith(url, "turns:", false);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallIceServer)) {
            return false;
        }
        CallIceServer server = (CallIceServer) other;
        if (!Intrinsics.areEqual(url, server.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(username, server.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(credential, server.credential)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = url.hashCode() * 31;
        result = (result + (username == null ? 0 : username.hashCode())) * 31;
        return result + (credential != null ? credential.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "CallIceServer(relay=" + isRelay() + ", credentials=<redacted>)";
    }
}
