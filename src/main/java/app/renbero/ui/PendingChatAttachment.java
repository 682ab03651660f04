/*
 * Value holder pairing a required Uri with an optional temporary File. equals, hashCode and
 * toString all use both fields, so two attachments are equal only when their uris match and their
 * files are equal or both null.
 */
package app.renbero.ui;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class PendingChatAttachment {
    public final Uri uri;
    public final File temporaryFile;

    public PendingChatAttachment(Uri uri, File temporaryFile) {
        // uri must be non-null, while temporaryFile may be null; hashCode maps a null file to 0.
        Intrinsics.checkNotNullParameter(uri, "uri");
        this.uri = uri;
        this.temporaryFile = temporaryFile;
    }

    public final Uri getUri() {
        return uri;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PendingChatAttachment)) {
            return false;
        }
        PendingChatAttachment other = (PendingChatAttachment) o;
        Uri otherUri = other.uri;
        if (!Intrinsics.areEqual(this.uri, otherUri)) {
            return false;
        }
        if (!Intrinsics.areEqual(temporaryFile, other.temporaryFile)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hash = uri.hashCode() * 31 + file hash, using 0 when the file is null.
        int result = uri.hashCode() * 31;
        File temporaryFile = this.temporaryFile;
        return result + (temporaryFile == null ? 0 : temporaryFile.hashCode());
    }

    @Override
    public final String toString() {
        return "PendingChatAttachment(uri=" + uri + ", temporaryFile=" + temporaryFile + ")";
    }
}
