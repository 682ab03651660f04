/*
 * Control message for an L2CAP connection-oriented channel, made of an operation, the PSM to use,
 * a listener nonce and an expiry time in milliseconds. The constructor stores the values, then
 * checks PSM, nonce and expiry in that order and throws on the first one out of range. Equality,
 * hash and text use all four fields.
 */
package app.transport.session;

import app.renbero.shared.core.L2capCoCOperation;

public final class L2capCoCControl {
    public final long expiresAtMs;
    public final long listenerNonce;
    public final L2capCoCOperation operation;
    public final int psm;

    public L2capCoCControl(L2capCoCOperation operation, int psm, long listenerNonce, long expiresAtMs) {
        this.operation = operation;
        this.psm = psm;
        this.listenerNonce = listenerNonce;
        this.expiresAtMs = expiresAtMs;
        // The PSM must be 1 to 65535, the range of a 16-bit value without 0.
        if (1 <= psm && psm < 65536) {
            // The nonce must fit in an unsigned 32-bit value, 0 to 4294967295, because 4294967296
            // is 2^32.
            if (0 <= listenerNonce && listenerNonce < 4294967296L) {
                // An expiry of 0 passes; only negative values throw.
                if (expiresAtMs < 0) {
                    throw new IllegalArgumentException("invalid expiry");
                }
                return;
            }
            throw new IllegalArgumentException("invalid listener nonce");
        }
        throw new IllegalArgumentException("invalid L2CAP PSM");
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof L2capCoCControl)) {
            return false;
        }
        L2capCoCControl l2capCoCControl = (L2capCoCControl) obj;
        if (this.operation != l2capCoCControl.operation) {
            return false;
        }
        if (this.psm != l2capCoCControl.psm) {
            return false;
        }
        if (this.listenerNonce != l2capCoCControl.listenerNonce) {
            return false;
        }
        if (this.expiresAtMs == l2capCoCControl.expiresAtMs) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // A 31-multiplier fold over operation, psm, listenerNonce and expiresAtMs, in that order.
        return Long.hashCode(this.expiresAtMs) + (Long.hashCode(this.listenerNonce) + (Integer.hashCode(this.psm) + this.operation.hashCode() * 31) * 31) * 31;
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("L2capCoCControlV1(operation=");
        stringBuilder.append(this.operation);
        stringBuilder.append(", psm=");
        stringBuilder.append(this.psm);
        stringBuilder.append(", listenerNonce=");
        stringBuilder.append(this.listenerNonce);
        stringBuilder.append(", expiresAtMs=");
        stringBuilder.append(this.expiresAtMs);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
