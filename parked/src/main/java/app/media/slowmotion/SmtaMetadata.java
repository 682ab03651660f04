/*
 * Media metadata that pairs a capture frame rate with an SVC temporal layer count, both stored as
 * given with no range checks. Equality, hash and text use both fields.
 */
package app.media.slowmotion;

import metadata.MediaMetadata;

public final class SmtaMetadata implements MediaMetadata {
    public final float captureFrameRate;
    public final int svcTemporalLayerCount;

    public SmtaMetadata(int svcTemporalLayerCount, float captureFrameRate) {
        this.captureFrameRate = captureFrameRate;
        this.svcTemporalLayerCount = svcTemporalLayerCount;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SmtaMetadata.class != obj.getClass()) {
            return false;
        }
        SmtaMetadata smtaMetadata = (SmtaMetadata) obj;
        // Frame rates are compared as float values with ==, so no tolerance applies.
        if (this.captureFrameRate == smtaMetadata.captureFrameRate && this.svcTemporalLayerCount == smtaMetadata.svcTemporalLayerCount) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Computes 31 * (17 * 31 + hash of the rate) + layer count, where 527 is 17 * 31.
        return ((Float.valueOf(this.captureFrameRate).hashCode() + 527) * 31) + this.svcTemporalLayerCount;
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("smta: captureFrameRate=");
        stringBuilder.append(this.captureFrameRate);
        stringBuilder.append(", svcTemporalLayerCount=");
        stringBuilder.append(this.svcTemporalLayerCount);
        return stringBuilder.toString();
    }
}
