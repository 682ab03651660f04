/*
 * Wraps a Noise static key pair and derives its peer id and fingerprint from the public key once,
 * in the constructor, so later reads never recompute them. shortFingerprint formats the start of
 * the fingerprint for display.
 */
package app.renbero.crypto;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import app.renbero.crypto.noise.NoiseCrypto;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class NoiseIdentity {

    @NotNull
    private final NoiseCrypto.DhKeyPair staticKeyPair;

    @NotNull
    private final byte[] peerId;

    @NotNull
    private final String fingerprint;

    public NoiseIdentity(@NotNull NoiseCrypto.DhKeyPair staticKeyPair) {
        Intrinsics.checkNotNullParameter(staticKeyPair, "staticKeyPair");
        this.staticKeyPair = staticKeyPair;
        NoiseCrypto noiseCrypto = NoiseCrypto.INSTANCE;
        this.peerId = noiseCrypto.peerIdFromStatic(staticKeyPair.getPublicKey());
        this.fingerprint = noiseCrypto.fingerprint(staticKeyPair.getPublicKey());
    }

    @NotNull
    public final NoiseCrypto.DhKeyPair getStaticKeyPair() {
        return this.staticKeyPair;
    }

    @NotNull
    public final byte[] getPeerId() {
        // Returns the held array itself; IdentityKeys copies it before handing it out.
        return this.peerId;
    }

    @NotNull
    public final String getFingerprint() {
        return this.fingerprint;
    }

    @NotNull
    public final String shortFingerprint() {
        // The fingerprint is cut into chunks of four characters, at most eight are kept, and they
        // are joined by single spaces, so a 40-character fingerprint shows its first 32 characters
        // as eight groups. With limit -1 the truncation marker is never appended.
        return CollectionsKt.joinToString(CollectionsKt.take(StringsKt.chunked(this.fingerprint, 4), 8), " ", "", "", -1, "...", null);
    }
}
