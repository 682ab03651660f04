package app.browser;

import app.renbero.shared.online.BrowserNativeSessionRole;
import app.renbero.shared.online.BrowserNativeSignalOperation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

/**
 * One side of a signed browser/native offer/answer exchange that derives
 * session keys and a six-digit verification code.
 */
public final class BrowserNativeSession implements AutoCloseable {
    public final BrowserNativeSessionRole role;
    public final EphemeralKeyPair keyPair;
    public final byte[] identityPrivateKey;
    public final byte[] sessionId;
    public byte[] offer;
    public byte[] answer;
    public SessionState state;
    public VerificationCode verification;

    public BrowserNativeSession(BrowserNativeSessionRole role, byte[] identityPrivateKey,
                                EphemeralKeyPair keyPair, byte[] sessionId, byte[] offer) {
        this.role = role;
        this.keyPair = keyPair;
        this.sessionId = sessionId;
        this.identityPrivateKey = Arrays.copyOf(identityPrivateKey, identityPrivateKey.length);
        if (identityPrivateKey.length != 32) throw new IllegalArgumentException("Failed requirement.");
        this.offer = offer == null ? null : Arrays.copyOf(offer, offer.length);
    }

    public byte[] createOffer(String sdp) {
        if (!(
        this.role == BrowserNativeSessionRole.OFFERER
            && this.offer == null
            && this.answer == null
        )) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        SecureRandom random = BrowserNativeCrypto.random;
        byte[] message = BrowserNativeCrypto.signSignal(
                BrowserNativeSignalOperation.OFFER, this.sessionId,
                this.keyPair.publicKey, this.identityPrivateKey, sdp
        );
        this.offer = Arrays.copyOf(message, message.length);
        return message;
    }

    public byte[] createAnswer(String sdp) {
        if (!(
        this.role == BrowserNativeSessionRole.ANSWERER
            && this.offer != null
            && this.answer == null
        )) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        SecureRandom random = BrowserNativeCrypto.random;
        byte[] message = BrowserNativeCrypto.signSignal(
                BrowserNativeSignalOperation.ANSWER, this.sessionId,
                this.keyPair.publicKey, this.identityPrivateKey, sdp
        );
        this.answer = Arrays.copyOf(message, message.length);
        completeHandshake();
        return message;
    }

    /**
     * Offerer side: accepts a verified answer for this session and completes the handshake.
     */
    public boolean acceptAnswer(byte[] encoded) {
        if (!(this.role == BrowserNativeSessionRole.OFFERER && this.answer == null)) {
            return false;
        }
        if (!BrowserNativeCrypto.verifySignal(encoded)) return false;
        SignalMessage decoded = BrowserNativeSignals.decodeSignal(encoded);
        if (decoded == null) return false;
        if (!(decoded.operation == BrowserNativeSignalOperation.ANSWER
                && Arrays.equals(decoded.sessionId, this.sessionId)
        )) {
            return false;
        }
        this.answer = Arrays.copyOf(encoded, encoded.length);
        try {
            completeHandshake();
            return true;
        } catch (RuntimeException ignored) {
            this.answer = null;
            return false;
        }
    }

    public byte[] getPeerIdentityKey() {
        byte[] message = switch (this.role) {
            case OFFERER -> this.answer;
            case ANSWERER -> this.offer;
        };
        SignalMessage signal = null;
        if (message != null) {
            signal = BrowserNativeSignals.decodeSignal(message);
        }
        if (signal != null) {
            return Arrays.copyOf(signal.identityPublicKey, signal.identityPublicKey.length);
        }
        return null;
    }

    public void completeHandshake() {
        byte[] offerMessage = this.offer;
        if (offerMessage == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        byte[] answerMessage = this.answer;
        if (answerMessage == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        if (!(
        BrowserNativeCrypto.verifySignal(offerMessage)
            && BrowserNativeCrypto.verifySignal(answerMessage)
        )) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        SignalMessage decodedSignal = BrowserNativeSignals.decodeSignal(offerMessage);
        SignalMessage validatedOffer = null;
        if (decodedSignal != null) {
            validatedOffer = decodedSignal;
        }
        if (validatedOffer == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        decodedSignal = BrowserNativeSignals.decodeSignal(answerMessage);
        SignalMessage validatedAnswer2 = null;
        if (decodedSignal != null) {
            validatedAnswer2 = decodedSignal;
        }
        if (validatedAnswer2 == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        if (!(validatedOffer.operation == BrowserNativeSignalOperation.OFFER
                && validatedAnswer2.operation == BrowserNativeSignalOperation.ANSWER
                && Arrays.equals(validatedOffer.sessionId, validatedAnswer2.sessionId)
                && Arrays.equals(validatedOffer.sessionId, this.sessionId)
        )) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // From here on validatedOffer holds the peer's signal.
        if (this.role == BrowserNativeSessionRole.OFFERER) {
            validatedOffer = validatedAnswer2;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (GeneralSecurityException e) {
            throw sneakyThrow(e);
        }
        decodedSignal = BrowserNativeSignals.decodeSignal(offerMessage);
        if (!(decodedSignal != null)) {
            throw new IllegalArgumentException("invalid browser/native offer");
        }
        SignalMessage offer = decodedSignal;
        decodedSignal = BrowserNativeSignals.decodeSignal(answerMessage);
        if (!(decodedSignal != null)) {
            throw new IllegalArgumentException("invalid browser/native answer");
        }
        SignalMessage answer = decodedSignal;
        if (!(offer.operation == BrowserNativeSignalOperation.OFFER
                && answer.operation == BrowserNativeSignalOperation.ANSWER
                && Arrays.equals(offer.sessionId, answer.sessionId)
        )) {
            throw new IllegalArgumentException("browser/native transcript mismatch");
        }
        byte[] label = "RenbeRo browser-native session transcript v1\u0000".getBytes(StandardCharsets.UTF_8);
        int offerBytesLength = offerMessage.length;
        byte[] offerLength = new byte[4];
        for (int i = 0; i < 4; i++) {
            offerLength[i] = (byte) (offerBytesLength >>> ((3 - i) * 8));
        }
        byte[] offerUnit = ByteBuffer.allocate(label.length + offerLength.length + offerMessage.length)
                .put(label).put(offerLength).put(offerMessage).array();
        int answerBytesLength = answerMessage.length;
        byte[] answerLength = new byte[4];
        for (int i = 0; i < 4; i++) {
            answerLength[i] = (byte) (answerBytesLength >>> ((3 - i) * 8));
        }
        byte[] transcriptHash = digest.digest(ByteBuffer.allocate(offerUnit.length + answerLength.length + answerMessage.length)
                .put(offerUnit).put(answerLength).put(answerMessage).array());
        if (this.verification != null) {
            this.verification.close();
        }
        byte[] sharedSecret = new byte[32];
        byte[] privateKeyBytes = this.keyPair.privateKey;
        byte[] peerPublicBytes = validatedOffer.ephemeralPublicKey;
        if (!(privateKeyBytes.length == 32 && peerPublicBytes.length == 32 && transcriptHash.length == 32)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        new X25519PrivateKeyParameters(privateKeyBytes, 0)
                .generateSecret(new X25519PublicKeyParameters(peerPublicBytes, 0), sharedSecret, 0);
        boolean allZero = true;
        for (byte value : sharedSecret) {
            if (value != 0) {
                allZero = false;
                break;
            }
        }
        if (allZero) {
            throw new IllegalArgumentException("invalid X25519 shared secret");
        }
        byte[] sessionKeyMaterial;
        try {
            sessionKeyMaterial = BrowserNativeCrypto.hkdfSha256(
                    sharedSecret,
                    transcriptHash,
                    "RenbeRo browser-native session key v1\u0000".getBytes(StandardCharsets.UTF_8)
                );
        } catch (GeneralSecurityException e) {
            throw sneakyThrow(e);
        } finally {
            Arrays.fill(sharedSecret, (byte) 0);
        }
        // The six-digit code comes from the first four transcript hash bytes, big-endian.
        long veryBigCode = (transcriptHash[0] & 0xffL) << 24
                | (transcriptHash[1] & 0xffL) << 16
                | (transcriptHash[2] & 0xffL) << 8
                | (transcriptHash[3] & 0xffL);
        long code = veryBigCode % 1_000_000;
        VerificationCode createdVerification;
        try {
            byte[] firstKey = Arrays.copyOfRange(sessionKeyMaterial, 0, 32);
            byte[] secondKey = Arrays.copyOfRange(sessionKeyMaterial, 32, 64);
            byte[] transcriptHashCopy = Arrays.copyOf(transcriptHash, transcriptHash.length);
            String sixCode = String.format(Locale.ROOT, "%06d", code);
            createdVerification = new VerificationCode(firstKey, secondKey, sixCode, transcriptHashCopy);
        } finally {
            Arrays.fill(sessionKeyMaterial, (byte) 0);
        }
        this.verification = createdVerification;
        this.state = new SessionState(this.role, this.sessionId, transcriptHash);
        Arrays.fill(transcriptHash, (byte) 0);
    }

    @Override
    public void close() {
        Arrays.fill(this.identityPrivateKey, (byte) 0);
        Arrays.fill(this.keyPair.privateKey, (byte) 0);
        if (this.verification != null) {
            this.verification.close();
        }
        this.verification = null;
        this.state = null;
        byte[] offerBytes = this.offer;
        if (offerBytes != null) {
            Arrays.fill(offerBytes, (byte) 0);
        }
        byte[] answerBytes = this.answer;
        if (answerBytes != null) {
            Arrays.fill(answerBytes, (byte) 0);
        }
        this.offer = null;
        this.answer = null;
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
