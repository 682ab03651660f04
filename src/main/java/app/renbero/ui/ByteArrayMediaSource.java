/*
 * Serves an in-memory byte array through Android's MediaDataSource, so a media player can read it
 * by position. The no-argument constructor gives mode 0: data starts null, size reads as 0 and
 * close drops the reference. The array constructor gives mode 1, where close leaves the data in
 * place.
 */
package app.renbero.ui;

import android.media.MediaDataSource;

public final class ByteArrayMediaSource extends MediaDataSource implements AutoCloseable {
    // 0: buffer is released on close and may be null; 1: buffer is fixed
    public final int mode;
    /**
     * Left null by the no-argument constructor and assigned only by the array constructor.
     */
    public byte[] data;

    public ByteArrayMediaSource() {
        this.mode = 0;
    }

    public ByteArrayMediaSource(byte[] data) {
        this.mode = 1;
        this.data = data;
    }

    private final void noop() {
    }

    @Override
    public final void close() {
        switch (this.mode) {
            case 0:
                this.data = null;
                return;
            default:
                return;
        }
    }

    @Override
    public final long getSize() {
        switch (this.mode) {
            case 0:
                byte[] bytes = this.data;
                // A null buffer reports size 0 rather than failing.
                return bytes != null ? ((long) bytes.length) : 0;
            default:
                return (long) this.data.length;
        }
    }

    @Override
    public final int readAt(long position, byte[] buffer, int offset, int size) {
        switch (this.mode) {
            case 0:
                byte[] bytes = this.data;
                // Returns -1 for a null buffer or a position outside [0, length), which
                // MediaDataSource treats as end of data.
                if (bytes == null || position < 0 || position >= ((long) bytes.length)) {
                    return -1;
                }
                int start = (int) position;
                // Clamps the count to the bytes left: with length 10, position 7 and size 8,
                // bytesRead is min(8, 3) = 3.
                int bytesRead = Math.min(size, bytes.length - start);
                collections.ByteArrays.copyInto(bytes, offset, start, buffer, start + bytesRead);
                return bytesRead;
            default:
                // Same bounds and clamping as mode 0, but the buffer is not checked for null
                // first.
                if (position >= 0) {
                    byte[] source = this.data;
                    if (position < ((long) source.length)) {
                        int begin = (int) position;
                        int count = Math.min(size, source.length - begin);
                        collections.ByteArrays.copyInto(source, offset, begin, buffer, begin + count);
                        return count;
                    }
                }
                return -1;
        }
    }
}
