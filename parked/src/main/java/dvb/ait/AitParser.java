/*
 * Parser with two formats chosen by the int given at construction. With 0, it walks a bit-packed
 * table of entries, each carrying descriptors, and returns one Ait per entry whose descriptors
 * supplied both URL parts. It returns null when the first byte is not 116 or when no entry
 * qualifies. With any other value, it reads a layout of two strings, two longs and a trailing
 * payload into a single MediaMetadataEntry.
 */
package dvb.ait;

import bitstream.BitReader;

import common.ParserBase;

import metadata.MediaMetadata;
import metadata.MediaMetadataSet;

import bytes.ByteReader;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import media.motion.SampleBuffer;

import events.MediaMetadataEntry;

public final class AitParser extends ParserBase {
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ AitParser(int i) {
        this.$r8$classId = i;
    }

    @Override // common.ParserBase
    public final MediaMetadataSet parse(SampleBuffer sampleBuffer, ByteBuffer byteBuffer) {
        switch (this.$r8$classId) {
            case 0:
                if (byteBuffer.get() != 116) {
                    return null;
                }
                byte[] array = byteBuffer.array();
                int limit = byteBuffer.limit();
                BitReader bitReader = new BitReader(array, limit);
                bitReader.skipBits(12);
                int readBits = bitReader.readBits(12);
                // The entry region ends at the byte position after the 12-bit length, plus that
                // length, minus 4; with position 3 and length 20, entries are read while the
                // position is below 19.
                int bytePosition = (bitReader.bytePosition() + readBits) - 4;
                bitReader.skipBits(44);
                // A 12-bit length gives how many bytes to skip before the entry loop.
                bitReader.skipBytes(bitReader.readBits(12));
                bitReader.skipBits(16);
                ArrayList arrayList = new ArrayList();
                while (bitReader.bytePosition() < bytePosition) {
                    bitReader.skipBits(48);
                    // This 8-bit value becomes the entry's controlCode.
                    int readBits2 = bitReader.readBits(8);
                    bitReader.skipBits(4);
                    int descriptorsLength = bitReader.readBits(12);
                    // This entry's descriptors end here; the inner loop reads tag and length pairs
                    // until then.
                    int bytePosition2 = bitReader.bytePosition() + descriptorsLength;
                    String str3 = null;
                    String str4 = null;
                    while (bitReader.bytePosition() < bytePosition2) {
                        int readBits3 = bitReader.readBits(8);
                        int readBits4 = bitReader.readBits(8);
                        int bytePosition3 = bitReader.bytePosition() + readBits4;
                        if (readBits3 == 2) {
                            int readBits5 = bitReader.readBits(16);
                            bitReader.skipBits(8);
                            if (readBits5 == 3) {
                                // Each pass reads a length-prefixed ASCII string into the first
                                // URL part, then skips a counted run of length-prefixed blocks; a
                                // later string overwrites an earlier one.
                                while (bitReader.bytePosition() < bytePosition3) {
                                    int readBits6 = bitReader.readBits(8);
                                    Charset charset = StandardCharsets.US_ASCII;
                                    byte[] bArr = new byte[readBits6];
                                    bitReader.readBytes(readBits6, bArr);
                                    str3 = new String(bArr, charset);
                                    int readBits7 = bitReader.readBits(8);
                                    for (int i = 0; i < readBits7; i++) {
                                        bitReader.skipBytes(bitReader.readBits(8));
                                    }
                                }
                            }
                        } else if (readBits3 == 21) {
                            Charset charset2 = StandardCharsets.US_ASCII;
                            byte[] bArr2 = new byte[readBits4];
                            bitReader.readBytes(readBits4, bArr2);
                            // The whole descriptor payload becomes the second URL part.
                            str4 = new String(bArr2, charset2);
                        }
                        // Seeking to the descriptor's end skips whatever the branch above left
                        // unread, including whole descriptors with other tags.
                        bitReader.seekBits(bytePosition3 * 8);
                    }
                    bitReader.seekBits(bytePosition2 * 8);
                    // Entries missing either part are dropped; the URL is the two parts joined,
                    // e.g. abc/ and x give abc/x.
                    if (str3 != null && str4 != null) {
                        arrayList.add(new Ait(readBits2, str3.concat(str4)));
                    }
                }
                if (arrayList.isEmpty()) {
                    return null;
                }
                return new MediaMetadataSet(arrayList);
            default:
                ByteReader byteReader = new ByteReader(byteBuffer.array(), byteBuffer.limit());
                String readString = byteReader.readString();
                // getClass() throws NullPointerException if the string read was null.
                readString.getClass();
                String readString2 = byteReader.readString();
                readString2.getClass();
                // The two longs are read in order, then every byte from the reader's position up
                // to its limit is copied as the payload.
                return new MediaMetadataSet(new MediaMetadata[]{new MediaMetadataEntry(readString, readString2, byteReader.readLong(), byteReader.readLong(), Arrays.copyOfRange(byteReader.data, byteReader.position, byteReader.limit))});
        }
    }
}
