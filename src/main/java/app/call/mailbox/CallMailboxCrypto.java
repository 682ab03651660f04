package app.call.mailbox;

import P5.E7_2;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

import java.io.Closeable;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CallMailboxCrypto implements Closeable, AutoCloseable {
    public final CallMailboxContext context;
    public boolean closed;
    public final byte[] key;
    public static final SecureRandom random = new SecureRandom();

    public CallMailboxCrypto(CallMailboxContext context, byte[] key) {
        this.context = context;
        this.key = key;
    }

    public final byte[] deriveMailboxId() {
        try {
            return MessageDigest.getInstance("SHA-256").digest(t6.l_2.y(kotlin.text.StringsKt.encodeToByteArray("RenbeRo call mailbox id v1\u0000"), getSecret()));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final Cipher createCipher(int mode, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] cipherKey = t6.l_2.l(64, 96, this.key);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(cipherKey, "AES");
            cipher.init(mode, secretKeySpec, new GCMParameterSpec(128, iv));
            cipher.updateAAD(t6.l_2.y(kotlin.text.StringsKt.encodeToByteArray("RenbeRo call mailbox aead v1\u0000"), this.context.getContext()));
            return cipher;
        } finally {
            t6.l_2.o(cipherKey);
        }
    }

    @Override
    public void close() {
        this.closed = true;
        t6.l_2.o(this.key);
    }

    public final byte[] getSecret() {
        if (this.closed) {
            throw new IllegalStateException("Check failed.");
        }
        return t6.l_2.l(0, 32, this.key);
    }

    // Envelope: version byte 1, 12-byte nonce, then the AES-GCM sealed body with a 64-byte Ed25519 signature at its end.
    public final CallMailboxMessage openMessage(long now, byte[] envelope) throws IOException {
        CallMailboxMessage message = null;
        if (!this.closed) {
            int length = envelope.length;
            if (134 <= length && length < 16542 && envelope[0] == 1) {
                Object result;
                try {
                    result = createCipher(2, t6.l_2.l(1, 13, envelope)).doFinal(envelope, 13, envelope.length - 13);
                } catch (Throwable e) {
                    result = E7_2.a(e);
                }
                byte[] plaintext = (byte[]) (result instanceof s6.j_2 ? null : result);
                if (plaintext != null) {
                    try {
                        byte[] body = t6.l_2.l(0, plaintext.length - 64, plaintext);
                        byte[] signature = t6.l_2.l(plaintext.length - 64, plaintext.length, plaintext);
                        byte[] signedData = t6.l_2.y(t6.l_2.y(kotlin.text.StringsKt.encodeToByteArray("RenbeRo call mailbox signature v1\u0000"), this.context.getContext()), body);
                        try {
                            Ed25519Signer verifier = new Ed25519Signer();
                            Ed25519PublicKeyParameters publicKey = new Ed25519PublicKeyParameters(t6.l_2.l(48, 80, this.context.context), 0);
                            verifier.init(false, publicKey);
                            verifier.reset();
                            verifier.update(signedData, 0, signedData.length);
                            if (verifier.verifySignature(signature)) {
                                message = CallProtocol.parseMailboxEnvelope(now, body);
                            }
                        } finally {
                            t6.l_2.o(body);
                            t6.l_2.o(signedData);
                        }
                    } finally {
                        t6.l_2.o(plaintext);
                    }
                    return message;
                }
            }
        }
        return null;
    }

    public final byte[] seal(byte[] messageId, long windowStart, long windowEnd, byte[] signal, byte[] signingSeed) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        if (this.closed) {
            throw new IllegalStateException("Check failed.");
        }
        if (signingSeed.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Ed25519PrivateKeyParameters privateKey = new Ed25519PrivateKeyParameters(signingSeed, 0);
        if (!Arrays.equals(privateKey.generatePublicKey().getEncoded(), t6.l_2.l(48, 80, this.context.context))) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        boolean hasNonZeroByte = false;
        for (byte b : messageId) {
            if (b != 0) {
                hasNonZeroByte = true;
                break;
            }
        }
        if (messageId.length != 16 || !hasNonZeroByte) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!CallProtocol.isValidWindow(windowStart, windowEnd)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (CallProtocol.parseSignal(signal) == null) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Layout: magic, 16-byte id at 5, window bounds at 21 and 29, signal length at 37, signal at 41.
        byte[] header = new byte[signal.length + 41];
        t6.l_2.i(0, 0, 0, 14, CallProtocol.magic, header);
        t6.l_2.i(5, 0, 0, 12, messageId, header);
        CallProtocol.writeBigEndian(windowStart, header, 21, 8);
        CallProtocol.writeBigEndian(windowEnd, header, 29, 8);
        CallProtocol.writeBigEndian(signal.length, header, 37, 4);
        t6.l_2.i(41, 0, 0, 12, signal, header);
        byte[] signedData = t6.l_2.y(t6.l_2.y(kotlin.text.StringsKt.encodeToByteArray("RenbeRo call mailbox signature v1\u0000"), this.context.getContext()), header);
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, privateKey);
        signer.reset();
        signer.update(signedData, 0, signedData.length);
        byte[] signedPayload = t6.l_2.y(header, signer.generateSignature());
        try {
            byte[] prefix = t6.l_2.y(new byte[]{1}, nonce);
            byte[] ciphertext = createCipher(1, nonce).doFinal(signedPayload);
            return t6.l_2.y(prefix, ciphertext);
        } finally {
            t6.l_2.o(header);
            t6.l_2.o(signedData);
            t6.l_2.o(signedPayload);
        }
    }

    public String toString() {
        return "CallMailboxCrypto(<redacted>)";
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
