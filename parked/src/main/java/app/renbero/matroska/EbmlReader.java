/*
 * Holds EBML parsing state, namely an element stack and a varint reader, and decodes fixed-width
 * big-endian integers through a reusable 8-byte buffer.
 */
package app.renbero.matroska;

import core.PairingService;

import extractor.StreamInput;

import java.util.ArrayDeque;

public final class EbmlReader
{
    public final ArrayDeque elementStack;
    public final VarintReader varintReader;
    public PairingService currentElement;
    public int elementId;
    public int elementSize;
    public long elementDataSize;
    public final byte[] buffer = new byte[8];

    public EbmlReader()
    {
        this.elementStack = new ArrayDeque();
        this.varintReader = new VarintReader();
    }

    // Reads a big-endian unsigned value of the given byte count.
    public final long readFixedLong(StreamInput input, int size)
    {
        byte[] buffer = this.buffer;
        input.readFully(buffer, 0, size, false);
        long result = 0L;
        for (int i = 0; i < size; i++) {
            // Example: bytes 0x01 0x02 with size 2 give 258; size must be at most 8, and at 8 a
            // set top bit makes the long negative.
            result = result << 8 | (long)(buffer[i] & 0xFF);
        }
        return result;
    }
}
