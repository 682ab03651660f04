/*
 * Starts an identity transfer offer. The constructor draws a 16-byte nonce from TransferCrypto's
 * shared SecureRandom, packs it with the peer's 32-byte public key into a payload, and stores the
 * prefixed encoding as offerText. The object then holds mutable progress. fail records the
 * failure, moves to FAILED and wipes any shared key.
 */
package app.sorting;

import app.renbero.pairing.PairingHandshake;
import app.renbero.shared.identity.IdentityTransferFailure;
import app.renbero.shared.identity.IdentityTransferState;

import galrabex.WebRtcGeneration;

import windowing.ByteArrays;

public final class ChatScreenParams {
    public final PairingHandshake peer;
    public final byte[] nonce;
    public final String offerText;
    public IdentityTransferState state;
    public IdentityTransferFailure failure;

    public IdentitySecret secret;
    public String deviceIdHex;
    public byte[] sharedKey;
    public byte[] ephemeralKey;

    public ChatScreenParams(PairingHandshake peer) {
        super();
        this.peer = peer;
        this.state = IdentityTransferState.AWAITING_PEER;
        byte[] nonce = new byte[16];
        TransferCrypto.random.nextBytes(nonce);
        this.nonce = nonce;
        byte[] targetEphemeral = peer.getPublicKeyBytes();
        // The fixed offsets below depend on exactly 32 bytes, so any other length is rejected
        // before the payload is built.
        if (targetEphemeral.length != 32) {
            throw new IllegalArgumentException("target ephemeral must be 32 bytes");
        }
        // Tag, one zero byte, target ephemeral key at offset 5, nonce at offset 37
        byte[] payload = new byte[1 + 4 + 32 + 16];
        // 53 bytes in all: the key fills bytes 5 to 36 and the 16-byte nonce fills 37 to 52,
        // ending at the array's end.
        WebRtcGeneration.writeTag("COT1", payload);
        ByteArrays.putBytes(5, 0, 0, 12, targetEphemeral, payload);
        ByteArrays.putBytes(37, 0, 0, 12, nonce, payload);
        this.offerText = "renbero-identity-offer-v1:".concat(WebRtcGeneration.encode(payload));
    }

    public final void fail(IdentityTransferFailure failure) {
        this.failure = failure;
        this.state = IdentityTransferState.FAILED;
        byte[] key = this.sharedKey;
        if (key != null) {
            ByteArrays.wipe(key);
        }
        this.sharedKey = null;
    }
}
