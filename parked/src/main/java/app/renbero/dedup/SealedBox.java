/*
 * Encrypts a message for a holder of a 32-byte static key. seal makes a fresh ephemeral key pair
 * and runs DH against the recipient's public key. It derives one key with HKDF salted by the
 * SHA-256 of a fixed domain string, then encrypts with a fixed 12-byte all-zero nonce. open
 * repeats the DH from the recipient's private key and the stored ephemeral public key, derives the
 * same key and decrypts. Both sides must use the same domain string and nonce, or the derived key
 * and output differ.
 */
package app.renbero.dedup;

import app.renbero.crypto.noise.NoiseCrypto;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

// Layout: 32-byte ephemeral public key followed by the AEAD ciphertext.
public final class SealedBox {
    public static final byte[] zeroNonce = new byte[12];

    /**
     * The ephemeral pair is generated before the argument checks run. A rejected call still costs
     * one key generation.
     */
    public static byte[] seal(byte[] recipientStaticPublic, byte[] plaintext) {
        NoiseCrypto crypto = NoiseCrypto.INSTANCE;
        NoiseCrypto.DhKeyPair ephemeral = crypto.generateKeyPair();
        Intrinsics.checkNotNullParameter(recipientStaticPublic, "recipientStaticPublic");
        Intrinsics.checkNotNullParameter(plaintext, "plaintext");
        Intrinsics.checkNotNullParameter(ephemeral, "ephemeral");
        if (recipientStaticPublic.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // 12445 is the largest plaintext accepted. open's upper limit is this value plus 48 bytes
        // of overhead.
        if (plaintext.length > 12445) {
            throw new IllegalArgumentException("plaintext too large for sealed mail");
        }
        byte[] ss = crypto.dh(ephemeral.getPrivateKey(), recipientStaticPublic);
        byte[] domain = "RenbeRo-SealedBox-v1".getBytes(Q6.a_2.a);
        Intrinsics.checkNotNullExpressionValue(domain, "getBytes(...)");
        byte[] kdfHash = crypto.sha256(domain);
        // Only one output is requested from hkdf, and its first element becomes the cipher key.
        byte[] k = crypto.hkdf(kdfHash, ss, 1)[0];
        Z7.h_2 engine = new Z7.h_2();
        engine.init(true, new d8.T_2(new d8.O_2(k), zeroNonce, 0, 12));
        byte[] out = new byte[engine.getOutputSize(plaintext.length)];
        int done = engine.processBytes(plaintext, 0, plaintext.length, out, 0);
        engine.doFinal(out, done);
        // The ephemeral public key is placed in front of the ciphertext, following the layout
        // above.
        return t6.l_2.y(ephemeral.getPublicKey(), out);
    }

    public static byte[] open(byte[] recipientStaticPrivate, byte[] sealed) {
        Intrinsics.checkNotNullParameter(recipientStaticPrivate, "recipientStaticPrivate");
        Intrinsics.checkNotNullParameter(sealed, "sealed");
        // 48 is the 32-byte ephemeral key plus 16 bytes, the smallest ciphertext that open
        // accepts.
        if (sealed.length < 48) {
            throw new IllegalArgumentException("sealed too short");
        }
        // 12493 equals 12445 plus 48, so the largest output seal produces is exactly at this
        // limit.
        if (sealed.length > 12493) {
            throw new IllegalArgumentException("sealed too large");
        }
        byte[] eph = t6.l_2.l(0, 32, sealed);
        byte[] ciphertext = t6.l_2.l(32, sealed.length, sealed);
        NoiseCrypto crypto = NoiseCrypto.INSTANCE;
        // DH of the recipient's private key with the ephemeral public key yields the same secret
        // seal computed from the ephemeral private key and the recipient's public key.
        byte[] ss = crypto.dh(recipientStaticPrivate, eph);
        byte[] domain = "RenbeRo-SealedBox-v1".getBytes(Q6.a_2.a);
        Intrinsics.checkNotNullExpressionValue(domain, "getBytes(...)");
        byte[] kdfHash = crypto.sha256(domain);
        byte[] k = crypto.hkdf(kdfHash, ss, 1)[0];
        Z7.h_2 engine = new Z7.h_2();
        engine.init(false, new d8.T_2(new d8.O_2(k), zeroNonce, 0, 12));
        byte[] out = new byte[engine.getOutputSize(ciphertext.length)];
        int done = engine.processBytes(ciphertext, 0, ciphertext.length, out, 0);
        int last = engine.doFinal(out, done);
        // doFinal reports how many bytes it wrote. The copy keeps done plus last bytes, because
        // getOutputSize can reserve more space than is used.
        byte[] finalOut = Arrays.copyOf(out, done + last);
        Intrinsics.checkNotNullExpressionValue(finalOut, "copyOf(...)");
        return finalOut;
    }

}
