/*
 * A ManifestEntryItem built from an int, with a mutable timestampUs in microseconds.
 */
package media.motion;

import media.ManifestEntryItem;

public final class SampleBuffer extends ManifestEntryItem {
    public long timestampUs;

    public SampleBuffer(int i) {
        super(i);
    }
}
