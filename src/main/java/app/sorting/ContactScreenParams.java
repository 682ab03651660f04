/*
 * Holds identity transfer progress for a peer and a required IdentitySecret, starting in
 * AWAITING_PEER; offerText, nonce, personKey, ephemeralKey and deviceIdHex stay null until
 * assigned from outside.
 */
package app.sorting;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.pairing.PairingHandshake;
import app.renbero.shared.identity.IdentityTransferFailure;
import app.renbero.shared.identity.IdentityTransferState;

import windowing.ByteArrays;

public final class ContactScreenParams {
    public final PairingHandshake peer;
    public final IdentitySecret secret;
    public String offerText;
    public IdentityTransferState state;
    public IdentityTransferFailure failure;
    public byte[] nonce;
    public String personKey;
    public byte[] ephemeralKey;
    public String deviceIdHex;

    public ContactScreenParams(PairingHandshake peer, IdentitySecret secret) {
        super();
        Intrinsics.checkNotNullParameter(secret, "secret");
        this.peer = peer;
        this.secret = secret;
        this.state = IdentityTransferState.AWAITING_PEER;
    }

    public final void fail(IdentityTransferFailure failure) {
        this.failure = failure;
        this.state = IdentityTransferState.FAILED;
        // Wipes and drops the nonce and clears personKey; ephemeralKey, deviceIdHex and the secret
        // are left as they are.
        byte[] nonce = this.nonce;
        if (nonce != null) {
            ByteArrays.wipe(nonce);
        }
        this.nonce = null;
        personKey = null;
    }
}
