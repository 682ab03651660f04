/*
 * Wraps an Android Bitmap as a closable resource whose equality and hash follow the wrapped
 * bitmap.
 */
package app.renbero.ui;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.Bitmap;

public final class BitmapImage implements ClosableResource {
    public final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final void close() {
        // Recycling frees the bitmap's pixel memory, so the wrapper must not be drawn after close.
        this.bitmap.recycle();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BitmapImage) || !Intrinsics.areEqual(this.bitmap, ((BitmapImage) obj).bitmap)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.bitmap.hashCode();
    }

    @Override
    public final String toString() {
        return "Image(bitmap=" + this.bitmap + ")";
    }
}
