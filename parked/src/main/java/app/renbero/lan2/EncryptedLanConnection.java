/*
 * Carries messages over a socket using the cipher states, peer ids and handshake hash handed to
 * the constructor. readMessage takes one frame from LanFrameCodec and accepts it only if it is
 * NOISE_DATA from remoteId, then decrypts it with receiveCipher. writeMessage encrypts with
 * sendCipher and writes a NOISE_DATA frame tagged with localId. Both directions limit plaintext to
 * 1 to 65520 bytes. close destroys both cipher states and then closes the socket.
 */
package app.renbero.lan2;

import app.renbero.crypto.noise.CipherState;
import app.renbero.lan.AndroidLanFrameType;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

public final class EncryptedLanConnection implements Closeable, AutoCloseable {
    public final Socket socket;
    public final DataInputStream input;
    public final DataOutputStream output;
    public final byte[] localId;
    public final byte[] remoteId;
    public final byte[] handshakeHash;
    public final String peerName;
    public final byte[] peerKey;
    public final String logic;
    public final boolean isHttp;
    public final CipherState sendCipher;
    public final CipherState receiveCipher;
    /**
     * Reads and writes use separate locks, so one thread can block in readMessage while another
     * writes. Calls in the same direction run one at a time, which keeps each cipher state's
     * messages in order.
     */
    public final Object writeLock;
    public final Object readLock;

    public EncryptedLanConnection(Socket socket, DataInputStream input, DataOutputStream output, byte[] localId, byte[] remoteId, byte[] handshakeHash, String peerName, byte[] peerKey, String logic, boolean isHttp, CipherState sendCipher, CipherState receiveCipher) {
        this.socket = socket;
        this.input = input;
        this.output = output;
        this.localId = localId;
        this.remoteId = remoteId;
        this.handshakeHash = handshakeHash;
        this.peerName = peerName;
        this.peerKey = peerKey;
        this.logic = logic;
        this.isHttp = isHttp;
        this.sendCipher = sendCipher;
        this.receiveCipher = receiveCipher;
        this.writeLock = new Object();
        this.readLock = new Object();
    }

    public final byte[] readMessage() throws IOException {
        byte[] bArrDecryptWithAd;
        // Reading the frame and decrypting it under one lock keeps frames decrypted in the order
        // they arrived on the stream.
        synchronized (this.readLock) {
            AndroidLanFrame androidLanFrameC = LanFrameCodec.readFrame(this.input);
            // A wrong frame type or sender raises IllegalArgumentException rather than
            // IOException, and the frame is not decrypted.
            if (androidLanFrameC.type != AndroidLanFrameType.NOISE_DATA || !Arrays.equals(androidLanFrameC.sourcePeerId, this.remoteId)) {
                throw new IllegalArgumentException("unexpected authenticated LAN frame");
            }
            bArrDecryptWithAd = this.receiveCipher.decryptWithAd(new byte[0], androidLanFrameC.payload);
            if (bArrDecryptWithAd.length == 0 || bArrDecryptWithAd.length > 65520) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        return bArrDecryptWithAd;
    }

    public final void writeMessage(byte[] bArr) {
        // The size check runs before the lock is taken, so an empty or oversized message fails
        // without touching the cipher state.
        if (bArr.length == 0 || bArr.length > 65520) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        synchronized (this.writeLock) {
            LanFrameCodec.writeFrame(this.output, new AndroidLanFrame(AndroidLanFrameType.NOISE_DATA, this.localId, this.sendCipher.encryptWithAd(new byte[0], bArr)));
        }
    }

    @Override
    public final void close() {
        try {
            this.sendCipher.destroy();
            this.receiveCipher.destroy();
            this.socket.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them, so close() keeps its signature
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
