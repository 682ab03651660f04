/*
 * Pairs an application kind with payload bytes. Equality and hashing compare the payload by
 * content, not by array identity, so two envelopes built from equal byte copies are equal and hash
 * alike.
 */
package app.browser;

import app.renbero.shared.online.BrowserNativeApplicationKind;

import java.util.Arrays;

public final class RendezvousEnvelope {
    public final BrowserNativeApplicationKind kind;
    public final byte[] payload;

    public RendezvousEnvelope(BrowserNativeApplicationKind kind, byte[] payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof RendezvousEnvelope)) {
            return false;
        }
        RendezvousEnvelope rendezvousEnvelope = (RendezvousEnvelope) obj;
        return this.kind == rendezvousEnvelope.kind && Arrays.equals(this.payload, rendezvousEnvelope.payload);
    }

    @Override
    public final int hashCode() {
        // The kind's hash times 31, plus the payload's content hash; this uses the same two parts
        // that equals compares.
        return Arrays.hashCode(this.payload) + (this.kind.hashCode() * 31);
    }

    @Override
    public final String toString() {
        String arrays = Arrays.toString(this.payload);
        return "BrowserNativeApplicationEnvelope(kind=" + this.kind + ", payload=" + arrays + ")";
    }
}
