/*
 * Immutable metadata entry for a motion photo: the byte offsets and sizes of the still image and
 * the video inside one file, plus the still frame's presentation time in microseconds. Value
 * equality covers all five fields. hashCode mixes the same five fields in a fixed order, and
 * toString lists them for logs.
 */
package media.motion;

import internal.Encoding;

import metadata.MetadataEntry;

public final class MotionPhotoMetadata implements MetadataEntry {
    public final long photoStartPosition;
    public final long photoSize;
    public final long photoPresentationTimestampUs;
    public final long videoStartPosition;
    public final long videoSize;

    public MotionPhotoMetadata(long photoStartPosition, long photoSize, long photoPresentationTimestampUs, long videoStartPosition, long videoSize) {
        this.photoStartPosition = photoStartPosition;
        this.photoSize = photoSize;
        this.photoPresentationTimestampUs = photoPresentationTimestampUs;
        this.videoStartPosition = videoStartPosition;
        this.videoSize = videoSize;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses an exact class match rather than instanceof, so only another MotionPhotoMetadata
        // whose five fields are all equal compares equal.
        if (obj == null || MotionPhotoMetadata.class != obj.getClass()) {
            return false;
        }
        MotionPhotoMetadata motionPhotoMetadata = (MotionPhotoMetadata) obj;
        return this.photoStartPosition == motionPhotoMetadata.photoStartPosition && this.photoSize == motionPhotoMetadata.photoSize && this.photoPresentationTimestampUs == motionPhotoMetadata.photoPresentationTimestampUs && this.videoStartPosition == motionPhotoMetadata.videoStartPosition && this.videoSize == motionPhotoMetadata.videoSize;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order starting from 527: each step multiplies the
        // running value by 31 and adds the next field's Encoding.hash. It uses the same fields as
        // equals, so equal entries always hash alike.
        return Encoding.hash(this.videoSize) + ((Encoding.hash(this.videoStartPosition) + ((Encoding.hash(this.photoPresentationTimestampUs) + ((Encoding.hash(this.photoSize) + ((Encoding.hash(this.photoStartPosition) + 527) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        long photoStart = this.photoStartPosition;
        long photoLength = this.photoSize;
        long photoTimestamp = this.photoPresentationTimestampUs;
        long videoStart = this.videoStartPosition;
        long videoLength = this.videoSize;
        // Appends the fields in declaration order, each after its name, giving for example "Motion
        // photo metadata: photoStartPosition=0, photoSize=..." and so on.
        StringBuilder sb = new StringBuilder("Motion photo metadata: photoStartPosition=");
        sb.append(photoStart);
        sb.append(", photoSize=");
        sb.append(photoLength);
        sb.append(", photoPresentationTimestampUs=");
        sb.append(photoTimestamp);
        sb.append(", videoStartPosition=");
        sb.append(videoStart);
        sb.append(", videoSize=");
        sb.append(videoLength);
        return sb.toString();
    }
}
