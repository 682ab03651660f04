/*
 * Pairs a content Uri with a File for one attachment image; equality and hashing depend on both
 * fields.
 */
package app.renbero.transfer;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class NormalizedAttachmentImage {

    public final Uri uri;

    public final File file;

    public NormalizedAttachmentImage(Uri uri, File file) {
        this.uri = uri;
        this.file = file;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NormalizedAttachmentImage)) {
            return false;
        }
        NormalizedAttachmentImage normalizedAttachmentImage = (NormalizedAttachmentImage) obj;
        if (!Intrinsics.areEqual(this.uri, normalizedAttachmentImage.uri) || !Intrinsics.areEqual(this.file, normalizedAttachmentImage.file)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Neither field has a null guard, so an instance built with either one null throws here.
        // The result is the file hash plus 31 times the uri hash.
        return this.file.hashCode() + (this.uri.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "NormalizedAttachmentImage(uri=" + this.uri + ", file=" + this.file + ")";
    }
}
