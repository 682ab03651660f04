/*
 * Creates an android.media.ImageReader with the given size, format and image count, and returns it
 * inside an ImageReaderWrapper.
 */
package app.wire;

import android.media.ImageReader;
import app.camera.ImageReaderWrapper;

public abstract class ImageReaders {
    public static ImageReaderWrapper newImageReader(final int width, final int height, final int format, final int maxImages) {
        final ImageReader reader = ImageReader.newInstance(width, height, format, maxImages);
        return new ImageReaderWrapper(reader);
    }
}
