/*
 * Advances an identity transfer kept in a ChatScreenParams session by one step, chosen by the step
 * value given at construction. Step 0 takes the peer's accept code and derives the transcript,
 * shared key and safety number. Any other step takes the encrypted identity bundle and decrypts it
 * into an IdentitySecret. Each step checks the session state first and reports problems by calling
 * fail with a reason. Step 0 must succeed before the bundle step, because decryption uses the key
 * and transcript it stores. Whatever the outcome, onResult then receives false and onFinished is
 * invoked.
 */
package app.renbero.ui;

import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.shared.identity.IdentityTransferFailure;
import app.renbero.shared.identity.IdentityTransferState;
import app.renbero.pairing.PairingHandshake;
import app.sorting.ChatScreenParams;
import app.sorting.TransferCrypto;
import app.sorting.TransferPayload;
import app.sorting.IdentitySecret;
import app.galrabex.TrustPayloadCodec;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class IdentityTransferStepHandler implements H6.c_2 {
    public final int step;
    public final ChatScreenParams session;
    public final H6.c_2 onResult;
    public final H6.a_2 onFinished;

    /**
     * A step of 0 selects the accept-code branch in c; any other value selects the bundle branch.
     */
    public IdentityTransferStepHandler(ChatScreenParams chatScreenParams, H6.c_2 function1, H6.a_2 function0, int i) {
        this.step = i;
        this.session = chatScreenParams;
        this.onResult = function1;
        this.onFinished = function0;
    }

    @Override
    public final Object c(Object obj) {
        s6.x_2 unit = s6.x_2.a;
        int i = this.step;
        ChatScreenParams chatScreenParams = this.session;
        H6.c_2 function1 = this.onResult;
        H6.a_2 function0 = this.onFinished;
        String str = (String) obj;
        switch (i) {
            case 0:
                I6.m_2.e(str, "code");
                // Only AWAITING_PEER proceeds, so an accept code repeated after success fails with
                // WRONG_STEP.
                if (chatScreenParams.state != IdentityTransferState.AWAITING_PEER) {
                    chatScreenParams.fail(IdentityTransferFailure.WRONG_STEP);
                } else {
                    byte[] acceptPayload = TrustPayloadCodec.decodePayload(
                            str,
                            "renbero-identity-accept-v1:",
                            "COT2");
                    // 5-byte header followed by the peer's 32-byte public key.
                    byte[] peerPublicKey = null;
                    // Exactly 37 bytes (5 + 32) are accepted; a 36- or 38-byte payload, or a null
                    // decode result, ends in MALFORMED_PAYLOAD.
                    if (acceptPayload != null && acceptPayload.length == 37) {
                        peerPublicKey = t6.l_2.l(5, acceptPayload.length, acceptPayload);
                    }
                    if (peerPublicKey == null) {
                        chatScreenParams.fail(IdentityTransferFailure.MALFORMED_PAYLOAD);
                    } else {
                        PairingHandshake pairingHandshake = chatScreenParams.handshake;
                        byte[] publicKeyBytes = pairingHandshake.getPublicKeyBytes();
                        byte[] identityKey = chatScreenParams.identityKey;
                        // The transcript ties together this side's public key, the peer's key and
                        // the identity key. It is stored because the bundle step uses it as
                        // authenticated data.
                        byte[] transcript = TrustPayloadCodec.encodePayload(publicKeyBytes, peerPublicKey, identityKey);
                        chatScreenParams.transcript = transcript;
                        // The key comes from the DH result of this side's ephemeral private key
                        // and the peer key, mixed with the same transcript and identity key.
                        chatScreenParams.sharedKey = pairingHandshake.deriveKeys(NoiseCrypto.INSTANCE.dh(pairingHandshake.ephemeralKeyPair.getPrivateKey(), peerPublicKey), transcript, identityKey);
                        chatScreenParams.safetyNumber = pairingHandshake.computeSafetyNumber(transcript);
                        // The state advances only once transcript, shared key and safety number
                        // are all set.
                        chatScreenParams.state = IdentityTransferState.AWAITING_CODE_MATCH;
                    }
                }
                // Reached after success and after every failure alike.
                function1.c(Boolean.FALSE);
                function0.invoke();
                return unit;
            default:
                I6.m_2.e(str, "code");
                IdentityTransferState identityTransferState = chatScreenParams.state;
                // A session still waiting for the code match gets its own failure reason; only
                // AWAITING_SECRET goes on.
                if (identityTransferState == IdentityTransferState.AWAITING_CODE_MATCH) {
                    chatScreenParams.fail(IdentityTransferFailure.CODE_NOT_CONFIRMED);
                } else if (identityTransferState != IdentityTransferState.AWAITING_SECRET) {
                    chatScreenParams.fail(IdentityTransferFailure.WRONG_STEP);
                } else {
                    byte[] bundlePayload = TrustPayloadCodec.decodePayload(str,
                            "renbero-identity-bundle-v1:",
                            "COT3");
                    // 5-byte header, 12-byte nonce, then the encrypted bundle.
                    TransferPayload transferPayload = bundlePayload == null ? null : bundlePayload.length < 34 ? null : new TransferPayload(
                            t6.l_2.l(5, 17, bundlePayload), t6.l_2.l(17, bundlePayload.length, bundlePayload));
                    // Payloads shorter than 34 bytes were turned into null above: 5 + 12 + 17
                    // leaves room for a 16-byte GCM tag plus at least one byte. A 34-byte payload
                    // gives a 12-byte nonce and 17 bytes of ciphertext.
                    if (transferPayload == null) {
                        chatScreenParams.fail(IdentityTransferFailure.MALFORMED_PAYLOAD);
                    } else {
                        byte[] transcript = chatScreenParams.transcript;
                        // Both the transcript and the shared key come from step 0; if either is
                        // missing the bundle is refused with WRONG_STEP.
                        if (transcript == null) {
                            chatScreenParams.fail(IdentityTransferFailure.WRONG_STEP);
                        } else {
                            byte[] storedKey = chatScreenParams.sharedKey;
                            if (storedKey == null) {
                                chatScreenParams.fail(IdentityTransferFailure.WRONG_STEP);
                            } else {
                                byte[] nonce = transferPayload.nonce;
                                byte[] cipherText = transferPayload.cipherText;
                                SecureRandom secureRandom = TransferCrypto.RANDOM;
                                byte[] plaintext = null;
                                try {
                                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                    byte[] sharedKey = storedKey;
                                    String algorithm = "AES";
                                    SecretKeySpec secretKeySpec = new SecretKeySpec(sharedKey, algorithm);
                                    // Mode 2 is Cipher.DECRYPT_MODE; the 128-bit tag length
                                    // matches the 16 bytes reserved by the length check.
                                    cipher.init(2, secretKeySpec, new GCMParameterSpec(128, nonce));
                                    // With the transcript as AAD, a bundle sealed against any
                                    // other transcript fails tag verification.
                                    cipher.updateAAD(transcript);
                                    // A tag mismatch or any other GeneralSecurityException leaves
                                    // plaintext null, which is reported as DECRYPTION_FAILED.
                                    plaintext = cipher.doFinal(cipherText);
                                } catch (GeneralSecurityException unused) {
                                }
                                if (plaintext == null) {
                                    chatScreenParams.fail(IdentityTransferFailure.DECRYPTION_FAILED);
                                } else {
                                    // Two 32-byte keys, a length byte, then the UTF-8 name of at most 64 bytes.
                                    IdentitySecret identitySecret = null;
                                    if (plaintext.length >= 65) {
                                        // The length byte is read unsigned, so a byte of -1 gives
                                        // 255 and is rejected. Example: a 3-byte name needs a
                                        // plaintext of exactly 68 bytes, so extra trailing bytes
                                        // are also rejected.
                                        int nameLength = plaintext[64] & 255;
                                        if (nameLength <= 64 && plaintext.length == nameLength + 65) {
                                            // The slices 65 to nameLength + 65, 0 to 32 and 32 to
                                            // 64 supply the name (through Q6.s_2.g) and the two
                                            // keys.
                                            identitySecret = new IdentitySecret(
                                                    Q6.s_2.g(t6.l_2.l(65, nameLength + 65, plaintext)),
                                                    t6.l_2.l(0, 32, plaintext),
                                                    t6.l_2.l(32, 64, plaintext));
                                        }
                                    }
                                    if (identitySecret == null) {
                                        chatScreenParams.fail(IdentityTransferFailure.MALFORMED_SECRET);
                                    } else {
                                        // On success the plaintext array goes to t6.l_2.o before
                                        // the secret is stored.
                                        t6.l_2.o(plaintext);
                                        chatScreenParams.secret = identitySecret;
                                        chatScreenParams.state = IdentityTransferState.COMPLETED;
                                        // The shared key goes to t6.l_2.o and is set to null only
                                        // on success. Any later bundle then meets COMPLETED and
                                        // fails with WRONG_STEP.
                                        byte[] keyToWipe = chatScreenParams.sharedKey;
                                        if (keyToWipe != null) {
                                            t6.l_2.o(keyToWipe);
                                        }
                                        chatScreenParams.sharedKey = null;
                                    }
                                }
                            }
                        }
                    }
                }
                // As in step 0, false and the finish call follow every outcome.
                function1.c(Boolean.FALSE);
                function0.invoke();
                return unit;
        }
    }
}
