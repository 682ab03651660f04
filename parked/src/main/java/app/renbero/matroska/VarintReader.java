/*
 * Reads variable-length integers where the highest set bit of the first byte gives the total byte
 * count. readVarint reads that byte, sizes the rest with findLength and assembles the value with
 * decodeValue, optionally clearing the marker bit.
 */
package app.renbero.matroska;

import extractor.StreamInput;

public final class VarintReader
{
    // Leading-bit masks for varint lengths 1 to 8.
    public static final long[] lengthMasks;
    static {
        lengthMasks = new long[] {
                0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01
        };
    }
    public int state;
    public int length;
    public final byte[] buffer = new byte[8];

    // Returns the varint length given by the first byte, or -1 if no length bit is set.
    public static int findLength(int length) {
        // Example: 0x1A (0001 1010) misses 0x80, 0x40 and 0x20 and hits 0x10, giving length 4; a
        // zero byte gives -1.
        for (int i = 0; i < 8; i++) {
            if ((lengthMasks[i] & length) != 0L) {
                return i + 1;
            }
        }
        return -1;
    }

    public static long decodeValue(int length, boolean removeMask, byte[] data) {
        long maskedLength = ((long)data[0] & 0xFF);
        if (removeMask) {
            // Clears the marker bit, so 0x1A with length 4 starts from 0x0A before the remaining
            // three bytes are appended.
            maskedLength &= ~lengthMasks[length - 1];
        }
        for (int i = 1; i < length; i++) {
            maskedLength = maskedLength << 8 | (long)((int)data[i] & 0xFF);
        }
        return maskedLength;
    }

    // Returns -1 at the end of input and -2 when the varint is longer than maxBytes.
    public final long readVarint(StreamInput input, boolean allowEOF, boolean removeMask, int maxBytes) {
        if (this.state == 0) {
            if (!input.readFully(this.buffer, 0, 1, allowEOF)) {
                return -1;
            }
            this.length = VarintReader.findLength(this.buffer[0] & 0xFF);
            if (this.length == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            // State 1 records that the first byte and length are known, so if the read below does
            // not return normally, a later call reads only the remaining bytes.
            this.state = 1;
        }
        if (this.length > maxBytes) {
            // Resets so the next call starts a new varint; the remaining bytes of this one are
            // left unread.
            this.state = 0;
            return -2;
        }
        if (this.length != 1) {
            input.readFully(this.buffer, 1, this.length - 1, false);
        }
        this.state = 0;
        return VarintReader.decodeValue(this.length, removeMask, this.buffer);
    }
}
