package app.renbero.pairing;

import app.renbero.crypto.noise.NoiseCrypto;
import app.sorting.TransferCrypto;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptographic pairing handshake for identity transfer.
 *
 * Holds an ephemeral key pair, derives a 6-digit safety number from SHA-256 over a
 * domain label, a zero separator and the given bytes, and derives a 32-byte key from
 * a shared secret with HMAC-SHA256 extract and expand steps.
 */
public final class PairingHandshake {
    public final NoiseCrypto.DhKeyPair ephemeralKeyPair;

    public PairingHandshake() {
        NoiseCrypto.DhKeyPair ephemeral = NoiseCrypto.INSTANCE.generateKeyPair();
        Intrinsics.checkNotNullParameter(ephemeral, "ephemeral");
        this.ephemeralKeyPair = ephemeral;
    }

    /** Copy of the ephemeral public key bytes for sending to the peer. */
    public byte[] getPublicKeyBytes() {
        byte[] pub = ephemeralKeyPair.getPublicKey();
        byte[] copy = Arrays.copyOf(pub, pub.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }

    public String computeSafetyNumber(byte[] bs) {
        try {
            // Reading the field makes sure TransferCrypto is initialized.
            SecureRandom random = TransferCrypto.random;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] label = StringsKt.encodeToByteArray("renbero-identity-transfer-sas-v1");
            // Layout is label, one zero byte, then the given bytes; the zero keeps the label and
            // input boundary unambiguous.
            byte[] input = new byte[label.length + 1 + bs.length];
            int i = 0;
            ArraysKt.copyInto(label, input, 0, 0, label.length);
            int length = label.length;
            input[length] = 0;
            ArraysKt.copyInto(bs, input, length + 1, 0, bs.length);
            byte[] hash = digest.digest(input);
            Intrinsics.checkNotNull(hash);
            // Eight bytes are folded into the number below, so a shorter digest could not fill it.
            if (hash.length < 8) {
                throw new IllegalArgumentException("sas digest must be at least 8 bytes");
            }
            long number = 0L;
            for (; i < 8; i++) {
                // The mask keeps the top four bits clear, so the accumulated value stays
                // non-negative before the modulo.
                number = (number << 8 | hash[i] & 0xffL) & 0xfffffffffffffffL;
            }
            // Result is always six characters: a remainder such as 4271 is padded to 004271.
            return StringsKt.padStart(String.valueOf(number % 1000000L), 6, '0');
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Derive a 32-byte key from the shared secret: the nonce is the HMAC-SHA256 salt,
     * {@code info} is mixed into every expand block.
     *
     * @param sharedSecret 32-byte shared secret
     * @param info         domain-separation label bytes
     * @param nonce        16-byte salt
     */
    public byte[] deriveKeys(byte[] sharedSecret, byte[] info, byte[] nonce) {
        try {
            Intrinsics.checkNotNullParameter(sharedSecret, "sharedSecret");
            Intrinsics.checkNotNullParameter(nonce, "nonce");
            SecureRandom random = TransferCrypto.random;
            // Inputs are checked before any MAC work so a wrong-length secret or salt fails with a
            // clear message.
            if (sharedSecret.length != 32) {
                throw new IllegalArgumentException("shared secret must be 32 bytes");
            }
            if (nonce.length != 16) {
                throw new IllegalArgumentException("nonce must be 16 bytes");
            }
            Mac extract = Mac.getInstance("HmacSHA256");
            extract.init(new SecretKeySpec(nonce, "HmacSHA256"));
            // Extract step: the nonce is the HMAC key and the shared secret is the message, giving
            // the pseudorandom key used for expansion.
            byte[] prk = extract.doFinal(sharedSecret);
            Mac expand = Mac.getInstance("HmacSHA256");
            expand.init(new SecretKeySpec(prk, "HmacSHA256"));
            byte[] okm = new byte[32];
            byte[] block = new byte[0];
            int offset = 0;
            int counter = 1;
            // Each HMAC-SHA256 block is 32 bytes, so one iteration fills the output; the loop and
            // min still handle a shorter block length.
            while (offset < 32) {
                expand.reset();
                // Each block chains on the previous one, which is empty for the first, then info,
                // then a one-byte counter starting at 1.
                expand.update(block);
                expand.update(info);
                expand.update((byte) counter);
                block = expand.doFinal();
                Intrinsics.checkNotNullExpressionValue(block, "doFinal(...)");
                int min = Math.min(block.length, 32 - offset);
                ArraysKt.copyInto(block, okm, offset, 0, min);
                offset += min;
                counter++;
            }
            Intrinsics.checkNotNull(prk);
            // The intermediate key is wiped once expansion is done so it does not outlive this
            // call.
            Arrays.fill(prk, (byte) 0);
            return okm;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows checked exceptions from the crypto APIs without declaring them; the return type
     * only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
