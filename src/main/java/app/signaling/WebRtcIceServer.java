/*
 * Describes one ICE server as a list of URLs with optional username and credential, validated
 * entirely in the constructor. The constructor limits the list size, checks each URL with
 * usableUrl, then makes requireTurnCredentials demand credentials when a TURN URL is present. Any
 * failed check throws IllegalArgumentException.
 */
package app.signaling;

import java.util.List;

public final class WebRtcIceServer {
    public final List<String> urls;
    public final String username;
    public final String credential;

    public WebRtcIceServer(String username, String credential, List<String> urls) {
        this.urls = urls;
        this.username = username;
        this.credential = credential;
        // The list must hold one to four entries, and its size must match the size of the list
        // returned by t6.m_2.d0.
        if (urls.isEmpty() || urls.size() > 4 || t6.m_2.d0(urls).size() != urls.size()) {
            throw new IllegalArgumentException("invalid ICE server URL set");
        }
        // Every URL must pass usableUrl; the first failure throws and the rest are not checked.
        for (String url : urls) {
            if (!usableUrl(url)) {
                throw new IllegalArgumentException("invalid ICE server URL");
            }
        }
        requireTurnCredentials(urls, username, credential);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WebRtcIceServer)) {
            return false;
        }
        WebRtcIceServer otherServer = (WebRtcIceServer) other;
        return
                kotlin.jvm.internal.Intrinsics.areEqual(urls, otherServer.urls)
                        && kotlin.jvm.internal.Intrinsics.areEqual(username, otherServer.username)
                        && kotlin.jvm.internal.Intrinsics.areEqual(credential, otherServer.credential)
        ;
    }

    @Override
    public int hashCode() {
        int hash_threefold;

        hash_threefold = urls.hashCode();
        hash_threefold = hash_threefold * 31;
        hash_threefold += username.hashCode();
        hash_threefold = hash_threefold * 31;
        hash_threefold += credential.hashCode();
        return hash_threefold;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WebRtcIceServer(urls=");
        sb.append(urls);
        sb.append(", username=");
        sb.append(username);
        sb.append(", credential=");
        sb.append(credential);
        sb.append(")");
        return sb.toString();
    }

    private static boolean usableUrl(String value) {
        int len = value.length();
        // Lengths 8 to 512 pass; stun:a has 6 characters and fails, turn:host has 9 and continues.
        if (len < 8 || len > 512) {
            return false;
        }

        boolean foo = true;
        // Any single whitespace character anywhere rejects the URL.
        for (int n = 0; n < value.length(); n++) {

            char c = value.charAt(n);

            if (kotlin.text.CharsKt.isWhitespace(c)) {
                foo = false;
                break;
            }
        }
        if (!foo) {
            return false;
        }
        // The text returned by Q6.l_2.Y for the colon must be exactly stun, stuns, turn or turns;
        // the comparison is case-sensitive.
        String scheme = Q6.l_2.Y(value, ':');
        if (
                scheme.equals("stun")
                        || scheme.equals("stuns")
                        || scheme.equals("turn")
                        || scheme.equals("turns")
        ) {
            return true;
        }
        return false;
    }

    private static void requireTurnCredentials(List<String> urls, String username, String credential) {
        for (String entry : urls) {
            // Matching is case-sensitive, so TURN:host does not count; only the first URL with a
            // turn: or turns: prefix is checked, then the method returns.
            if (
                    kotlin.text.StringsKt.startsWith(entry, "turn:", false)
                            || kotlin.text.StringsKt.startsWith(entry, "turns:", false)
            ) {
                // Either value failing the Q6.l_2.H test throws; URL lists with no TURN entry need
                // no credentials.
                if (Q6.l_2.H(username) || Q6.l_2.H(credential)) {
                    throw new IllegalArgumentException("TURN credentials are required");
                }
                return;
            }
        }
    }

}
