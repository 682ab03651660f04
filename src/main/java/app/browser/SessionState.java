/*
 * BrowserNativeSession builds this once the handshake completes, and
 * BrowserNativeCrypto.encryptFrame reads and updates its send counter and confirmation flags.
 */
package app.browser;

import app.renbero.shared.online.BrowserNativeSessionRole;

import java.util.Arrays;

/** Per-session frame counters and transcript confirmation flags. */
public final class SessionState {
    public final BrowserNativeSessionRole role;
    public final byte[] sessionId;
    public final byte[] transcriptHash;
    /**
     * This is the next frame sequence, starting at 0. When it reaches -1, encryptFrame sets
     * sendExhausted instead of wrapping.
     */
    public long sendCounter;
    public long receiveCounter;
    public boolean sendExhausted;
    public boolean receiveExhausted;
    public boolean transcriptConfirmed;
    public boolean peerConfirmed;

    public SessionState(BrowserNativeSessionRole role, byte[] sessionId, byte[] transcriptHash) {
        this.role = role;
        this.sessionId = Arrays.copyOf(sessionId, sessionId.length);
        // The session id must be 16 bytes and the transcript hash 32; both are copied before these
        // checks run.
        if (sessionId.length != 16) throw new IllegalArgumentException("Failed requirement.");
        this.transcriptHash = Arrays.copyOf(transcriptHash, transcriptHash.length);
        if (transcriptHash.length != 32) throw new IllegalArgumentException("Failed requirement.");
    }
}
