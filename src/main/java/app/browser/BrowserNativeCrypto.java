package app.browser;

import app.renbero.shared.online.BrowserNativeDirection;
import app.renbero.shared.online.BrowserNativeFrameKind;
import app.renbero.shared.online.BrowserNativeSessionRole;
import app.renbero.shared.online.BrowserNativeSignalOperation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

/** Browser/native key generation, signal signing and verification, and frame encryption. */
public abstract class BrowserNativeCrypto {
    public static final SecureRandom random = new SecureRandom();

    public static EphemeralKeyPair newKeyPair() {
        X25519PrivateKeyParameters key = new X25519PrivateKeyParameters(random);
        return new EphemeralKeyPair(
                key.getEncoded(),
                key.generatePublicKey().getEncoded()
        );
    }

    public static boolean verifySignal(byte[] encoded) {
        SignalMessage decoded = BrowserNativeSignals.decodeSignal(encoded);
        if (decoded == null) return false;
        try {
            Ed25519Signer verifier = new Ed25519Signer();
            Ed25519PublicKeyParameters key = new Ed25519PublicKeyParameters(decoded.identityPublicKey, 0);
            verifier.init(false, key);
            if (encoded.length < 155) throw new IllegalArgumentException("Failed requirement.");
            // The signature covers the domain label and the encoding without its trailing 64 signature bytes.
            byte[] domain = "RenbeRo browser-native signal signature v1\u0000".getBytes(StandardCharsets.UTF_8);
            byte[] unsigned = Arrays.copyOf(encoded, encoded.length - 64);
            byte[] message = ByteBuffer.allocate(domain.length + unsigned.length).put(domain).put(unsigned).array();
            verifier.update(message, 0, message.length);
            return verifier.verifySignature(decoded.signature);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public static byte[] signSignal(BrowserNativeSignalOperation operation, byte[] sessionId, byte[] ephemeralPublicKey, byte[] identityPrivateKey, String sdp) {
        Ed25519PrivateKeyParameters signingKey = new Ed25519PrivateKeyParameters(identityPrivateKey, 0);
        byte[] encoded = signingKey.generatePublicKey().getEncoded();
        // Encode once with a placeholder signature to obtain the signed bytes.
        byte[] signature = new byte[64];
        Arrays.fill(signature, (byte) 1);
        byte[] placeholder = BrowserNativeSignals.encodeSignal(new SignalMessage(operation, sessionId, ephemeralPublicKey, encoded, sdp, signature));
        if (placeholder.length < 155) throw new IllegalArgumentException("Failed requirement.");
        byte[] domain = "RenbeRo browser-native signal signature v1\u0000".getBytes(StandardCharsets.UTF_8);
        byte[] unsigned = Arrays.copyOf(placeholder, placeholder.length - 64);
        byte[] message = ByteBuffer.allocate(domain.length + unsigned.length).put(domain).put(unsigned).array();
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, signingKey);
        signer.update(message, 0, message.length);
        byte[] realSignature = signer.generateSignature();
        try {
            return BrowserNativeSignals.encodeSignal(new SignalMessage(operation, sessionId, ephemeralPublicKey, signingKey.generatePublicKey().getEncoded(), sdp, realSignature));
        } finally {
            Arrays.fill(realSignature, (byte) 0);
        }
    }

    public static byte[] encryptFrame(SessionState state, BrowserNativeFrameKind kind, byte[] plaintext, byte[] sessionKey)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (sessionKey.length != 32) throw new IllegalArgumentException("Failed requirement.");
        if (state.sendExhausted) throw new IllegalArgumentException("browser/native send sequence exhausted");
        switch (kind) {
            case CONFIRM_TRANSCRIPT:
                if (state.transcriptConfirmed || !Arrays.equals(plaintext, state.transcriptHash)) {
                    throw new IllegalArgumentException("invalid browser/native transcript confirmation");
                }
                break;
            default:
                if (!state.transcriptConfirmed || !state.peerConfirmed) {
                    throw new IllegalArgumentException("browser/native application frame before mutual confirmation");
                }
                break;
        }
        long sequence = state.sendCounter;
        if (sequence == -1) state.sendExhausted = true; else state.sendCounter += 1;
        if (kind == BrowserNativeFrameKind.CONFIRM_TRANSCRIPT) state.transcriptConfirmed = true;
        BrowserNativeDirection direction = state.role == BrowserNativeSessionRole.OFFERER
                ? BrowserNativeDirection.OFFERER_TO_ANSWERER : BrowserNativeDirection.ANSWERER_TO_OFFERER;
        byte[] sessionIdCopy = Arrays.copyOf(state.sessionId, state.sessionId.length);
        byte[] copy = Arrays.copyOf(plaintext, plaintext.length);
        // The frame header, encoded with an empty tag, is authenticated as associated data.
        byte[] header = BrowserNativeSignals.encodeFrame(new BrowserNativeFrame(direction, kind, sequence, sessionIdCopy, new byte[16]));
        byte[] nonce = new byte[12];
        nonce[3] = (byte) direction.wireValue;
        for (int index = 0; index < 8; index++) nonce[4 + index] = (byte) (sequence >>> ((7 - index) * 8));
        byte[] encrypted = aesGcmCrypt(true, sessionKey, nonce, Arrays.copyOfRange(header, 0, 31), copy);
        Arrays.fill(copy, (byte) 0);
        return BrowserNativeSignals.encodeFrame(new BrowserNativeFrame(direction, kind, sequence, sessionIdCopy, encrypted));
    }

    public static byte[] aesGcmCrypt(boolean encrypt, byte[] key, byte[] iv, byte[] aad, byte[] input)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        cipher.updateAAD(aad);
        return cipher.doFinal(input);
    }

    public static byte[] hkdfSha256(byte[] input, byte[] salt, byte[] info) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac extractor = Mac.getInstance("HmacSHA256");
        extractor.init(new SecretKeySpec(salt, "HmacSHA256"));
        byte[] prk = extractor.doFinal(input);
        try {
            byte[] output = new byte[64];
            byte[] previous = new byte[0];
            int outputOffset = 0;
            int counter = 1;
            while (outputOffset < 64) {
                byte[] joined = ByteBuffer.allocate(previous.length + info.length).put(previous).put(info).array();
                byte[] message = Arrays.copyOf(joined, joined.length + 1);
                message[message.length - 1] = (byte) counter;
                Mac expander = Mac.getInstance("HmacSHA256");
                expander.init(new SecretKeySpec(prk, "HmacSHA256"));
                byte[] current = expander.doFinal(message);
                Arrays.fill(previous, (byte) 0);
                int chunk = Math.min(current.length, output.length - outputOffset);
                System.arraycopy(current, 0, output, outputOffset, chunk);
                outputOffset += chunk;
                counter += 1;
                previous = current;
            }
            Arrays.fill(previous, (byte) 0);
            return output;
        } finally {
            Arrays.fill(prk, (byte) 0);
        }
    }
}
