/*
 * Drives the final steps of an identity transfer, held in a shared ContactScreenParams that is
 * changed in place, and then invokes the next callback. Sealing requires the session to be
 * awaiting a code match and to hold associated data and a transfer key. It packs the identity
 * secret into a fixed layout, encrypts it with AES-GCM, stores a prefixed encoded bundle and moves
 * the state to AWAITING_SECRET. Cancelling wipes and drops the key and the bundle. Confirming
 * moves AWAITING_SECRET to COMPLETED. A wrong-step case calls fail instead of throwing.
 */
package app.renbero.ui;

import app.renbero.regex.StringUtils2;
import app.renbero.shared.identity.IdentityTransferFailure;
import app.renbero.shared.identity.IdentityTransferState;
import app.sorting.ContactScreenParams;
import app.sorting.IdentitySecret;
import app.sorting.TransferCrypto;
import codec.BundleCodec;
import collections.ByteArrays;
import functions.Function0;
import lang.Unit;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Identity transfer actions: mode 0 seals the identity bundle, mode 1 cancels, any other mode confirms completion. */
public final class IdentityTransferStep implements Function0 {
    /**
     * Selects the action. All steps built over one session read and write its state, so sealing
     * has to run before confirming.
     */
    public final int mode;
    public final ContactScreenParams session;
    public final Function0 next;

    public IdentityTransferStep(ContactScreenParams contactScreenParams, Function0 function0, int i) {
        this.mode = i;
        this.session = contactScreenParams;
        this.next = function0;
    }

    @Override
    public final Object invoke() {
        try {
            switch (mode) {
                case 0:
                    ContactScreenParams session0 = this.session;
                    // Every failed precondition reports WRONG_STEP and still falls through to
                    // next.invoke below.
                    if (session0.state != IdentityTransferState.AWAITING_CODE_MATCH) {
                        session0.fail(IdentityTransferFailure.WRONG_STEP);
                    } else {
                        byte[] associatedData = session0.associatedData;
                        if (associatedData == null) {
                            session0.fail(IdentityTransferFailure.WRONG_STEP);
                        } else {
                            byte[] transferKey = session0.transferKey;
                            if (transferKey == null) {
                                session0.fail(IdentityTransferFailure.WRONG_STEP);
                            } else {
                                // Each seal uses a fresh random 12-byte nonce, matching the GCM
                                // parameter spec below; GCM requires that a nonce is never reused
                                // with the same key.
                                byte[] nonce = new byte[12];
                                TransferCrypto.RANDOM.nextBytes(nonce);
                                IdentitySecret secret = session0.secret;
                                byte[] noiseStatic = secret.noiseStatic;
                                // These length checks throw instead of calling fail, so the state
                                // stays AWAITING_CODE_MATCH and next is not invoked.
                                if (noiseStatic.length != 32) {
                                    throw new IllegalArgumentException("noise static must be 32 bytes");
                                }
                                byte[] signingSeed = secret.signingSeed;
                                if (signingSeed.length != 32) {
                                    throw new IllegalArgumentException("signing seed must be 32 bytes");
                                }
                                byte[] label = StringUtils2.encodeUtf8(secret.profileLabel);
                                if (label.length > 64) {
                                    throw new IllegalArgumentException("profile label must be at most 64 bytes");
                                }
                                // Plaintext layout: noise static in bytes 0–31, signing seed in
                                // 32–63, the label length in byte 64, and the label from byte 65.
                                // A 10-byte label gives 75 bytes, and the 64-byte cap keeps the
                                // length byte within range.
                                byte[] plaintext = new byte[label.length + 65];
                                ByteArrays.copyInto(0, 0, 0, 12, noiseStatic, plaintext);
                                ByteArrays.copyInto(32, 0, 0, 12, signingSeed, plaintext);
                                plaintext[64] = (byte) label.length;
                                ByteArrays.copyInto(65, 0, 0, 12, label, plaintext);
                                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                // Mode 1 is Cipher.ENCRYPT_MODE. The 128-bit tag makes doFinal
                                // return the plaintext plus 16 bytes, so 75 bytes become 91.
                                cipher.init(1, new SecretKeySpec(transferKey, "AES"), new GCMParameterSpec(128, nonce));
                                // The associated data is authenticated but not encrypted, so
                                // decryption must supply the same bytes or the tag check fails.
                                cipher.updateAAD(associatedData);
                                byte[] ciphertext = cipher.doFinal(plaintext);
                                if (ciphertext.length <= 16) {
                                    throw new IllegalArgumentException("ciphertext must carry a tag");
                                }
                                // Bundle layout: a 5-byte header written by writeMagic, the
                                // 12-byte nonce in bytes 5–16, then the ciphertext from byte 17.
                                // 91 ciphertext bytes give 108.
                                byte[] bundle = new byte[ciphertext.length + 17];
                                BundleCodec.writeMagic("COT3", bundle);
                                ByteArrays.copyInto(5, 0, 0, 12, nonce, bundle);
                                ByteArrays.copyInto(17, 0, 0, 12, ciphertext, bundle);
                                session0.bundle = "renbero-identity-bundle-v1:" + BundleCodec.encode(bundle);
                                session0.state = IdentityTransferState.AWAITING_SECRET;
                            }
                        }
                    }
                    // Runs whether sealing succeeded or was rejected, so callers have to read the
                    // session state to tell the two apart.
                    this.next.invoke();
                    return Unit.INSTANCE;
                case 1:
                    ContactScreenParams session1 = this.session;
                    // Cancelling works from any state and always ends in FAILED.
                    session1.state = IdentityTransferState.FAILED;
                    byte[] key = session1.transferKey;
                    if (key != null) {
                        // The key bytes are overwritten before the reference is dropped, so the
                        // array no longer holds key material.
                        ByteArrays.wipe(key);
                    }
                    session1.transferKey = null;
                    session1.bundle = null;
                    this.next.invoke();
                    return Unit.INSTANCE;
                default:
                    ContactScreenParams session2 = this.session;
                    // Confirming is valid only right after a successful seal. From any other
                    // state, including COMPLETED, it fails with WRONG_STEP.
                    if (session2.state != IdentityTransferState.AWAITING_SECRET) {
                        session2.fail(IdentityTransferFailure.WRONG_STEP);
                    } else {
                        session2.state = IdentityTransferState.COMPLETED;
                    }
                    this.next.invoke();
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws by itself, so this throw only satisfies the compiler. Checked
            // cipher exceptions and argument errors reach the caller unchanged, and next is
            // skipped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked cipher exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
