package app.browser;

import app.renbero.shared.online.BrowserNativeSignalOperation;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

public final class SignalMessage {
    public final BrowserNativeSignalOperation operation;
    public final byte[] sessionId;
    public final byte[] ephemeralPublicKey;
    public final byte[] identityPublicKey;
    public final String sdp;
    public final byte[] signature;

    public SignalMessage(BrowserNativeSignalOperation operation, byte[] sessionId, byte[] ephemeralPublicKey, byte[] identityPublicKey, String sdp, byte[] signature) {
        this.operation = operation;
        this.sessionId = sessionId;
        this.ephemeralPublicKey = ephemeralPublicKey;
        this.identityPublicKey = identityPublicKey;
        this.sdp = sdp;
        this.signature = signature;
        if (sessionId.length != 16) throw new IllegalArgumentException("Failed requirement.");
        BrowserNativeSignals.requireLength("ephemeral key", 32, ephemeralPublicKey);
        BrowserNativeSignals.requireLength("identity key", 32, identityPublicKey);
        BrowserNativeSignals.requireLength("signature", 64, signature);
        int sdpLength = sdp.getBytes(StandardCharsets.UTF_8).length;
        if (1 > sdpLength || sdpLength >= 262145 || sdp.indexOf('\u0000') >= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SignalMessage)) return false;
        SignalMessage signalMessage = (SignalMessage) other;
        if (this.operation != signalMessage.operation) return false;
        if (!Objects.equals(this.sessionId, signalMessage.sessionId)) return false;
        if (!Objects.equals(this.ephemeralPublicKey, signalMessage.ephemeralPublicKey)) return false;
        if (!Objects.equals(this.identityPublicKey, signalMessage.identityPublicKey)) return false;
        if (!Objects.equals(this.sdp, signalMessage.sdp)) return false;
        if (!Objects.equals(this.signature, signalMessage.signature)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.operation.hashCode();
        result = result * 31 + Arrays.hashCode(this.sessionId);
        result = result * 31 + Arrays.hashCode(this.ephemeralPublicKey);
        result = result * 31 + Arrays.hashCode(this.identityPublicKey);
        result = result * 31 + this.sdp.hashCode();
        result = result * 31 + Arrays.hashCode(this.signature);
        return result;
    }

    @Override
    public String toString() {
        String hex0 = Arrays.toString(this.sessionId);
        String hex1 = Arrays.toString(this.ephemeralPublicKey);
        String hex2 = Arrays.toString(this.identityPublicKey);
        String hexSignature = Arrays.toString(this.signature);
        return new StringBuilder("BrowserNativeSignal(operation=").append(this.operation)
                .append(", sessionId=").append(hex0)
                .append(", ephemeralPublicKey=").append(hex1)
                .append(", identityPublicKey=").append(hex2)
                .append(", sdp=").append(this.sdp)
                .append(", signature=").append(hexSignature)
                .append(")")
                .toString();
    }
}
