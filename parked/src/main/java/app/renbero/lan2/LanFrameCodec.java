/*
 * Encodes and decodes length-prefixed LAN frames over data streams, and builds the byte strings
 * that are signed during pairing. writeFrame and readFrame mirror each other: an int total size,
 * the magic bytes, version 1, a one-byte type code, an 8-byte source peer id, an int payload size
 * and the payload. The fixed part after the size field is 4+1+1+8+4 = 18 bytes. readFrame reads
 * the declared size first and parses only from those buffered bytes, so no field can read past the
 * end of its frame.
 */
package app.renbero.lan2;

import app.renbero.lan.AndroidLanFrameType;

import formatting.FormatLambda;

import frametype.FrameTypeCompanion;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public abstract class LanFrameCodec {

    // "COLN"
    public static final byte[] magic = {67, 79, 76, 78};

    /**
     * The buffer holds the signing identity context plus exactly 48 bytes, so sender, receiver and
     * signingPublic must total 48. More throws BufferOverflowException and fewer leave zero bytes
     * at the end; for example, two 8-byte ids and a 32-byte key fill it exactly. Because sender
     * comes before receiver, the two directions of a pair give different payloads.
     */
    public static byte[] buildSigningPayload(byte[] sender, byte[] receiver, byte[] signingPublic) {
        I6.m_2.e(sender, "sender");
        I6.m_2.e(receiver, "receiver");
        I6.m_2.e(signingPublic, "signingPublic");
        byte[] array = ByteBuffer.allocate(LanSession.signingIdentityContext.length + 48).put(LanSession.signingIdentityContext).put(sender).put(receiver).put(signingPublic).array();
        I6.m_2.d(array, "array(...)");
        return array;
    }

    /**
     * Uses the same 48-byte budget as buildSigningPayload, but under the SAS confirmation context
     * and with the signature in place of the key.
     */
    public static byte[] buildAuthPayload(byte[] sender, byte[] receiver, byte[] signature) {
        I6.m_2.e(sender, "sender");
        I6.m_2.e(receiver, "receiver");
        byte[] array = ByteBuffer.allocate(LanSession.sasConfirmationContext.length + 48).put(LanSession.sasConfirmationContext).put(sender).put(receiver).put(signature).array();
        I6.m_2.d(array, "array(...)");
        return array;
    }

    // Frame layout: size, magic, version, type code, 8-byte source peer id, payload size, payload.
    public static AndroidLanFrame readFrame(DataInputStream stream) throws IOException {
        // The 18-byte minimum is the fixed header after the size field; the upper bound 65555 is
        // 18 + 65537, which matches the payload cap checked below.
        int frameSize = stream.readInt();
        if (18 > frameSize || frameSize >= 65555) {
            throw new IllegalArgumentException("invalid LAN frame size");
        }
        byte[] frameBytes = new byte[frameSize];
        // readFully blocks until the whole frame has arrived and throws EOFException if the stream
        // ends first.
        stream.readFully(frameBytes);
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(frameBytes));
        byte[] magicBytes = new byte[4];
        dataInputStream.readFully(magicBytes);
        if (!Arrays.equals(magicBytes, magic)) {
            throw new IllegalArgumentException("invalid LAN frame magic");
        }
        if (dataInputStream.readUnsignedByte() != 1) {
            throw new IllegalArgumentException("unsupported LAN frame version");
        }
        FrameTypeCompanion companion = AndroidLanFrameType.Companion;
        // A linear search of the entries for a matching code; an unmatched code leaves obj null,
        // and the frame is rejected below.
        int typeCode = dataInputStream.readUnsignedByte();
        companion.getClass();
        Iterator it = AndroidLanFrameType.entries.iterator();
        Object obj;
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((AndroidLanFrameType) obj).code == typeCode) {
                break;
            }
        }
        AndroidLanFrameType androidLanFrameType = (AndroidLanFrameType) obj;
        if (androidLanFrameType == null) {
            throw new IllegalArgumentException("unknown LAN frame type");
        }
        byte[] sourcePeerId = new byte[8];
        dataInputStream.readFully(sourcePeerId);
        int payloadSize = dataInputStream.readInt();
        // available() on a ByteArrayInputStream is the exact count of unread bytes, so payloadSize
        // must match the rest of the frame: neither a short payload nor trailing bytes pass. For
        // example, frameSize 26 leaves 8 bytes after the header, so only payloadSize 8 is
        // accepted.
        if (payloadSize < 0 || payloadSize >= 65537 || payloadSize != dataInputStream.available()) {
            throw new IllegalArgumentException("invalid LAN payload size");
        }
        byte[] payload = new byte[payloadSize];
        dataInputStream.readFully(payload);
        return new AndroidLanFrame(androidLanFrameType, sourcePeerId, payload);
    }

    public static final String toHex(byte[] bytes) {
        I6.m_2.e(bytes, "<this>");
        return t6.l_2.x(bytes, new FormatLambda(20));
    }

    /**
     * Walks the entries in the map's iteration order and returns the value of the first entry
     * whose key Q6.s_2.j matches against key, or null if none matches. Keys and values are cast to
     * String.
     */
    public static String findByKey(String key, Map map) {
        Object next;
        Iterator it = ((Iterable) map.entrySet()).iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (Q6.s_2.j((String) ((Map.Entry) next).getKey(), key)) {
                break;
            }
        }
        Map.Entry entry = (Map.Entry) next;
        if (entry != null) {
            return (String) entry.getValue();
        }
        return null;
    }

    public static void writeFrame(DataOutputStream stream, AndroidLanFrame frame) {
        try {
            // The 18 counts the fixed header and assumes an 8-byte sourcePeerId, because readFrame
            // reads exactly 8. readFrame also rejects payloads over 65536 bytes.
            int length = frame.payload.length + 18;
            // Locking the stream stops frames from concurrent writers from interleaving, and the
            // flush inside the lock sends each frame as a unit.
            synchronized (stream) {
                stream.writeInt(length);
                stream.write(magic);
                stream.writeByte(1);
                stream.writeByte(frame.type.code);
                stream.write(frame.sourcePeerId);
                stream.writeInt(frame.payload.length);
                stream.write(frame.payload);
                stream.flush();
            }
        } catch (Throwable thrown) {
            // Checked IOExceptions pass through unwrapped, even though writeFrame declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
