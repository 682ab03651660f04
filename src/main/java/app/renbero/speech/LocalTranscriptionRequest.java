/*
 * Immutable request to transcribe one media source locally. It carries the source Uri, an optional
 * file id, the source's SHA-256 bytes, the media kind and a language tag. The constructor rejects
 * null for every field except sourceFileId. equals checks the fields in declaration order and
 * stops at the first mismatch. hashCode mixes the same fields through DigestMixer, and toString
 * prints the digest as a list of bytes.
 */
package app.renbero.speech;

import android.net.Uri;

import app.renbero.internal.DigestMixer;

import app.renbero.shared.media.MediaKind;

import app.renbero.shared.file.FileId;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class LocalTranscriptionRequest {

    public final Uri source;
    /**
     * May be null: the constructor does not check it, and both equals and hashCode handle a null
     * value.
     */
    public final FileId sourceFileId;
    /**
     * Stored as the reference passed in; the constructor does not copy the array.
     */
    public final byte[] sourceSha256;
    public final MediaKind mediaKind;
    public final String languageTag;

    public LocalTranscriptionRequest(Uri source, FileId sourceFileId, byte[] sourceSha256, MediaKind mediaKind, String languageTag) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(sourceSha256, "sourceSha256");
        Intrinsics.checkNotNullParameter(mediaKind, "mediaKind");
        Intrinsics.checkNotNullParameter(languageTag, "languageTag");
        this.source = source;
        this.sourceFileId = sourceFileId;
        this.sourceSha256 = sourceSha256;
        this.mediaKind = mediaKind;
        this.languageTag = languageTag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalTranscriptionRequest)) {
            return false;
        }
        LocalTranscriptionRequest localTranscriptionRequest = (LocalTranscriptionRequest) obj;
        Uri uri = this.source;
        Uri sourceUri = localTranscriptionRequest.source;
        if (!Intrinsics.areEqual(uri, sourceUri)) {
            return false;
        }
        FileId fileId = this.sourceFileId;
        FileId otherFileId = localTranscriptionRequest.sourceFileId;
        if (!Intrinsics.areEqual(fileId, otherFileId)) {
            return false;
        }
        byte[] sha256 = this.sourceSha256;
        byte[] otherSha256 = localTranscriptionRequest.sourceSha256;
        if (!Intrinsics.areEqual(sha256, otherSha256)) {
            return false;
        }
        MediaKind kind = this.mediaKind;
        MediaKind otherKind = localTranscriptionRequest.mediaKind;
        // The media kind is compared by reference, which suits enum constants.
        if (kind != otherKind) {
            return false;
        }
        String tag = this.languageTag;
        String otherTag = localTranscriptionRequest.languageTag;
        if (!Intrinsics.areEqual(tag, otherTag)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Reads sourceFileId.bytes only when sourceFileId is set, since equals allows a null one.
        int base = this.source.hashCode() * 31;
        int withFileId = this.sourceFileId == null ? base * 31 : DigestMixer.mixArrayHash(base, 31, this.sourceFileId.copyBytes());
        // The digest bytes are mixed into the running hash after the file-id step. The kind and
        // the tag are then added, each followed by a multiply by 31.
        int mixed = DigestMixer.mixArrayHash(withFileId, 31, this.sourceSha256);
        int withKind = (this.mediaKind.hashCode() + mixed) * 31;
        return this.languageTag.hashCode() + withKind;
    }

    @Override
    public final String toString() {
        // Arrays.toString prints signed bytes, so a byte of 0xFF appears as -1 in the output.
        String shaText = Arrays.toString(this.sourceSha256);
        return DigestMixer.finishToString(new StringBuilder("AndroidLocalTranscriptionRequest(source=").append(this.source)
                .append(", sourceFileId=").append(this.sourceFileId).append(", sourceSha256=").append(shaText)
                .append(", mediaKind=").append(this.mediaKind).append(", languageTag="), this.languageTag, ")");
    }

}
