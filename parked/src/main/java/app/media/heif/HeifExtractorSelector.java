/*
 * Picks at construction between a single-sample image/heif extractor (flag bit 1 set) and
 * HeifExtractor, then forwards every Extractor call to that choice. Only sniff differs: the
 * single-sample case calls H7_2.a with false, while HeifExtractor passes true itself.
 */
package app.media.heif;

import P5.H7_2;

import java.io.EOFException;
import java.io.IOException;

import m3.Extractor;
import m3.ExtractorInput;
import m3.ExtractorOutput;
import m3.PositionHolder;
import m3.SingleSampleExtractor;
import m3.k_2;

public final class HeifExtractorSelector implements Extractor {

    public final boolean isHeif;
    public final Extractor extractor;

    public HeifExtractorSelector(int flags) {
        // Only the lowest bit is tested: flags 3 gives true and flags 2 gives false.
        this.isHeif = (flags & 1) != 0;
        if (isHeif) {
            extractor = new SingleSampleExtractor(-1, -1, "image/heif");
        } else {
            extractor = new HeifExtractor();
        }
    }

    @Override
    public final int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        return extractor.read(input, seekPosition);
    }

    @Override
    public final void init(ExtractorOutput output) {
        extractor.init(output);
    }

    @Override
    public final void seek(long position, long timeUs) {
        extractor.seek(position, timeUs);
    }

    @Override
    public final boolean sniff(ExtractorInput input) throws EOFException {
        if (isHeif) {
            return H7_2.a((k_2) input, false);
        }
        return extractor.sniff(input);
    }

    @Override
    public final void release() {
        extractor.release();
    }
}
