/*
 * Cuts an outbound packet into frames that fit a BLE MTU and parses received frames back into
 * BleFrame values. fragment draws one random frame id per packet and stamps it on every frame,
 * next to the frame's index and the total count. parseFrame enforces the same limits fragment
 * checks before writing, and returns null rather than throwing on malformed input.
 */
package app.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class BleFrameCodec {
    public static final SecureRandom random = new SecureRandom();

    public static List fragment(int mtu, byte[] packet) {
        int frameId = random.nextInt();
        // Usable payload is the MTU (at least 23) minus the 3-byte ATT header.
        int payload = mtu >= 23 ? mtu : 23;
        payload = O5.w5_2.d(payload -= 3, 1, 512);
        // A packet that fits in one payload is returned as a single copy with no frame header;
        // parseFrame only recognizes data starting with 0x7E followed by version 1.
        if (packet.length <= payload) {
            byte[] copy = Arrays.copyOf(packet, packet.length);
            return P5.V7_2.g(copy);
        }
        // Each frame carries a 10-byte header.
        payload -= 10;
        if (payload <= 0) {
            throw new IllegalArgumentException("MTU " + mtu + " leaves no BLE frame payload");
        }
        // Ceiling division: with a payload of 172 and a 500-byte packet, total is (500 + 171) /
        // 172 = 3, with chunks of 172, 172 and 156 bytes.
        int total = (packet.length + payload - 1) / payload;
        // index and total are written as 16-bit fields, but parseFrame rejects any total of 129 or
        // more, so larger packets are refused here instead.
        if (total < 1 || total >= 129) {
            throw new IllegalArgumentException("packet needs " + total + " BLE frames");
        }
        N6.b_2 indices = O5.w5_2.h(0, total);
        ArrayList frames = new ArrayList(t6.n_2.n(indices, 10));
        Iterator iterator = indices.iterator();
        while (((N6.c_2)iterator).q) {
            int index = ((N6.c_2)iterator).a();
            // Each chunk covers bytes start up to start + payload, cut at the packet end, so only
            // the last chunk can be shorter.
            int start = index * payload;
            byte[] chunk = t6.l_2.l(start, Math.min(index * payload + payload, packet.length), packet);
            // These checks repeat parseFrame's acceptance rules, so a frame is only emitted if a
            // receiver would accept it.
            boolean valid = 1 <= total && total < 129;
            if (!valid) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            valid = index >= 0 && index < total;
            if (!valid) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            valid = chunk.length > 0;
            if (!valid) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Header: marker 0x7E, version 1, frame id, index, total; then the chunk.
            byte[] frame = ByteBuffer.allocate(10 + chunk.length).order(ByteOrder.BIG_ENDIAN).put((byte)126).put((byte)1).putInt(frameId).putShort((short)index).putShort((short)total).put(chunk).array();
            frames.add(frame);
        }
        return frames;
    }

    public static BleFrame parseFrame(byte[] array) {
        // More than 10 bytes are required so at least one payload byte follows the header.
        if (array.length != 0 && (array[0] & 255) == 126 && array.length > 10) {
            try {
                ByteBuffer byteBuffer = ByteBuffer.wrap(array).order(ByteOrder.BIG_ENDIAN);
                if ((byteBuffer.get() & 255) == 126 && (byteBuffer.get() & 255) == 1) {
                    int frameId = byteBuffer.getInt();
                    // Masking reads the 16-bit index and total as unsigned values, 0 to 65535.
                    int index = byteBuffer.getShort() & 65535;
                    int total = byteBuffer.getShort() & 65535;
                    boolean valid = 1 <= total && total < 129;
                    if (valid && index < total) {
                        byte[] chunk = new byte[byteBuffer.remaining()];
                        byteBuffer.get(chunk);
                        if (chunk.length != 0) {
                            return new BleFrame(frameId, index, total, chunk);
                        }
                    }
                }
            }
            catch (Exception exception) {
                // Any buffer error yields null, the same result as rejected input.
                return null;
            }
        }
        return null;
    }
}
