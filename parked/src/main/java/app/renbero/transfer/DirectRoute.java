/*
 * Immutable value holding a route token, a signing public key, a transport kind and a send
 * callback. Equality, hashing and text are each built from all four fields.
 */
package app.renbero.transfer;

import app.renbero.internal.DigestMixer;

import app.renbero.shared.routing.TransportKind;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class DirectRoute {

    public final long token;

    public final byte[] signingPublicKey;

    public final TransportKind transport;

    public final Function1 sendEncoded;

    /**
     * Only transport is checked for null; the key array and the callback are stored as given,
     * without copying.
     */
    public DirectRoute(long token, byte[] signingPublicKey, TransportKind transport, Function1 sendEncoded) {
        Intrinsics.checkNotNullParameter(transport, "transport");
        this.token = token;
        this.signingPublicKey = signingPublicKey;
        this.transport = transport;
        this.sendEncoded = sendEncoded;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DirectRoute)) {
            return false;
        }
        DirectRoute directRoute = (DirectRoute) obj;
        if (this.token != directRoute.token) {
            return false;
        }
        // Intrinsics.areEqual falls back to equals, which for arrays is reference identity. So two
        // routes holding equal key bytes in separate arrays are unequal here.
        if (!Intrinsics.areEqual(this.signingPublicKey, directRoute.signingPublicKey)) {
            return false;
        }
        if (this.transport != directRoute.transport) {
            return false;
        }
        return Intrinsics.areEqual(this.sendEncoded, directRoute.sendEncoded);
    }

    public final int hashCode() {
        // A null sendEncoded contributes zero, since the constructor does not
        // check it.
        return (this.sendEncoded == null ? 0 : this.sendEncoded.hashCode()) + ((this.transport.hashCode() + DigestMixer.mix(Long.hashCode(this.token) * 31, 31, this.signingPublicKey)) * 31);
    }

    public final String toString() {
        // The key is printed as its byte values via Arrays.toString rather than as the array
        // reference.
        return "DirectRoute(token=" + this.token + ", signingPublicKey=" + Arrays.toString(this.signingPublicKey) + ", transport=" + this.transport + ", sendEncoded=" + this.sendEncoded + ")";
    }
}
