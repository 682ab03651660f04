/*
 * Mutable holder for a raw sample list plus its count and current index.
 */
package app.renbero.transfer;

import java.util.List;

public final class ProgressSamples {

    public int sampleCount;
    public int sampleIndex;
    public List samples;
}
