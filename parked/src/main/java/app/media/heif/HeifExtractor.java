/*
 * Walks the top-level boxes of an image stream and publishes where an embedded video box sits,
 * then reads that box through a second reader. Each header is read into scratch (8 bytes, or 16
 * with an extended size), and ordinary boxes are skipped. When the embedded video box type
 * appears, its offsets and length go out as metadata on an image/heic track, and control passes to
 * atomReader through positionedInput, which is built around moovPosition. The state field drives
 * read(), which loops until a state returns a result. seek(0) restarts from the first header.
 */
package app.media.heif;

import G3.p_2;
import J3.h_2;
import P5.H7_2;
import P5.H8_2;
import Q2.M_2;
import Q2.N_2;
import Q2.O_2;
import Q2.ParserException;
import Q2.u_2;
import T2.y_2;
import f3.T_2;
import m3.Extractor;
import m3.ExtractorInput;
import m3.ExtractorOutput;
import m3.PositionHolder;
import m3.TrackOutput;
import m3.k_2;
import m3.s_2;
import media.motion.MotionPhotoMetadata;

import java.util.Objects;

public final class HeifExtractor implements Extractor {

    /**
     * States for read(): 0 reads a box header, 1 skips a box's payload, 2 sets up atomReader for
     * the embedded video, 3 keeps reading through atomReader, and 4 is the end state that returns
     * -1.
     */
    private static final int STATE_READING_ATOM_HEADER = 0;
    private static final int STATE_READING_ATOM_PAYLOAD = 1;
    private static final int STATE_READING_ATOM_PAYLOAD_FALLBACK = 2;
    private static final int STATE_READING_ATOM_PAYLOAD_FOR_REMUXER = 3;
    private static final int STATE_READING_SAMPLE_START = 4;
    /**
     * Bytes 0-7 receive the size and type of each header, and bytes 8-15 receive an extended size
     * when one is present.
     */
    public final y_2 scratch = new y_2(16);
    /**
     * Set when the embedded video box is found. It is -1 until then and again after seek(0).
     */
    public long moovPosition = -1L;
    public p_2 atomReader;
    public int state = STATE_READING_ATOM_HEADER;
    public T_2 output;
    public int atomType;
    /**
     * Header bytes consumed for the current box: 8, or 16 with an extended size. 0 means the next
     * header has not been read.
     */
    public int headerBytes;
    public long atomSize;

    public k_2 input;
    public H8_2 positionedInput;

    @Override
    public final boolean sniff(ExtractorInput input) {
        return H7_2.a((k_2) input, true);
    }

    @Override
    public final void init(ExtractorOutput output) {
        this.output = (T_2) output;
    }

    @Override
    public final void seek(long position, long timeUs) {
        // Only a seek to the start resets parsing. headerBytes 0 forces a fresh header read, and
        // dropping atomReader means state 2 builds a new one when the video box is reached again.
        if (position == 0L) {
            state = STATE_READING_ATOM_HEADER;
            headerBytes = 0;
            moovPosition = -1L;
            if (atomReader != null) {
                atomReader = null;
                return;
            }
        } else if (state == STATE_READING_ATOM_PAYLOAD_FOR_REMUXER) {
            atomReader.seek(position, timeUs);
        }
    }

    @Override
    public final void release() {
        if (atomReader != null) {
            atomReader = null;
        }
    }

    @Override
    public final int read(ExtractorInput input, PositionHolder seekPosition) throws ParserException {
        // The header and skip states only change state and loop, so one call can pass over many
        // boxes before returning.
        while (true) {
            switch (state) {
                case STATE_READING_ATOM_HEADER -> {
                    if (headerBytes == 0) {
                        if (!((k_2) input).i(scratch.a, 0, 8, true)) {
                            // No further box: end the tracks and report an unseekable stream.
                            output.g();
                            this.output.d(new s_2(-9223372036854775807L));
                            state = STATE_READING_SAMPLE_START;
                            return -1;
                        }
                        headerBytes = 8;
                        scratch.M(0);
                        atomSize = scratch.B();
                        atomType = scratch.m();
                    }
                    // A size field of 1 means the real size follows the type. For example,
                    // headerBytes goes from 8 to 16 and atomSize is taken from bytes 8-15 of
                    // scratch.
                    if (atomSize == 1L) {
                        // extended size.
                        ((k_2) input).i(scratch.a, 8, 8, false);
                        headerBytes += 8;
                        atomSize = scratch.F();
                    }

                    if (atomType == 1836086884) {
                        // Embedded video box: publish its location as metadata, then read it as MP4.
                        moovPosition = ((k_2) input).x;
                        long headerLength = headerBytes;
                        // The second argument is moovPosition less the header, the fourth is
                        // moovPosition, and the last is the box size less the header. For example,
                        // moovPosition 1008, an 8-byte header and atomSize 5008 give 1000, 1008
                        // and 5000.
                        MotionPhotoMetadata motionPhotoMetadata =
                                new MotionPhotoMetadata(
                                        0L,
                                        moovPosition - headerLength,
                                        -9223372036854775807L,
                                        moovPosition,
                                        atomSize - headerLength);
                        TrackOutput trackOutput = output.r(1024, 4);
                        u_2 formatBuilder = new u_2();
                        formatBuilder.m = O_2.l("image/heic");
                        M_2[] entries = {motionPhotoMetadata};
                        formatBuilder.k = new N_2(entries);
                        com.google.crypto.tink.shaded.protobuf.a_2.v(formatBuilder, trackOutput);
                        state = STATE_READING_ATOM_PAYLOAD_FALLBACK;
                    } else {
                        state = STATE_READING_ATOM_PAYLOAD;
                    }
                }
                case STATE_READING_ATOM_PAYLOAD -> {
                    // Skip the remainder of this box.
                    int bytesToSkip = (int) (atomSize - headerBytes);
                    ((k_2) input).f(bytesToSkip, false);
                    // Cleared so that the next state-0 pass reads a new header instead of reusing
                    // this one.
                    headerBytes = 0;
                    state = STATE_READING_ATOM_HEADER;
                }
                case STATE_READING_ATOM_PAYLOAD_FALLBACK -> {
                    // Built once and kept across passes until seek(0) or release() clears it.
                    if (atomReader == null) {
                        atomReader = new p_2(h_2.f1, 8);
                    }
                    positionedInput = new H8_2((k_2) input, moovPosition);

                    // The reader is initialised with the output and moovPosition only after it
                    // accepts the box content. Otherwise the stream ends here without the video.
                    if (atomReader.sniff(positionedInput)) {
                        atomReader.init(new H8_2(moovPosition, Objects.requireNonNull(output), 7));
                        state = STATE_READING_ATOM_PAYLOAD_FOR_REMUXER;
                    } else {
                        // The embedded video is not readable: end without it.
                        output.g();
                        output.d(new s_2(-9223372036854775807L));
                        state = STATE_READING_SAMPLE_START;
                    }
                }
                case STATE_READING_ATOM_PAYLOAD_FOR_REMUXER -> {
                    // this.input starts null, so the first pass here always rebuilds
                    // positionedInput. It is rebuilt again whenever the caller passes a different
                    // input object.
                    if (positionedInput == null || input != this.input) {
                        this.input = (k_2) input;
                        positionedInput = new H8_2(this.input, moovPosition);
                    }
                    int result = atomReader.read(positionedInput, seekPosition);
                    // When the inner reader returns 1, moovPosition is added to the position it
                    // wrote. For example, 200 becomes 1208 when moovPosition is 1008, the same
                    // offset positionedInput was built with.
                    if (result == 1) {
                        seekPosition.position += moovPosition;
                    }
                    return result;
                }
                // End state: every later call returns -1 until seek(0) resets it.
                case STATE_READING_SAMPLE_START -> {
                    return -1;
                }
                default -> throw new IllegalStateException();
            }
        }
    }
}
