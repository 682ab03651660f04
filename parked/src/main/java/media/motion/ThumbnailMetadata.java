/*
 * Immutable metadata entry holding one thumbnail presentation time in microseconds, with value
 * equality, a matching hash and a readable string.
 */
package media.motion;

import internal.Encoding;

import metadata.MetadataEntry;

public final class ThumbnailMetadata implements MetadataEntry {
    public final long presentationTimeUs;

    public ThumbnailMetadata(long presentationTimeUs) {
        this.presentationTimeUs = presentationTimeUs;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal;
        if (this == obj) {
            equal = true;
        } else if (obj == null || ThumbnailMetadata.class != obj.getClass()) {
            equal = false;
        } else {
            ThumbnailMetadata thumbnailMetadata = (ThumbnailMetadata) obj;
            equal = this.presentationTimeUs == thumbnailMetadata.presentationTimeUs;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // Adds the field's hash to 527, so equal times give equal hashes.
        return Encoding.hash(this.presentationTimeUs) + 527;
    }

    @Override
    public final String toString() {
        return "ThumbnailMetadata: presentationTimeUs=" + this.presentationTimeUs;
    }
}
