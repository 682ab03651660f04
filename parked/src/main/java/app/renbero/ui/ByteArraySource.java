/*
 * Wraps a byte array as a SourceFactory: the constructor stores the given array reference itself,
 * and each asSource call builds a fresh ByteSource over that same reference.
 */
package app.renbero.ui;

import app.renbero.source.ByteSource;
import app.renbero.source.Source;
import app.renbero.source.SourceFactory;

public final class ByteArraySource implements SourceFactory {
    public final byte[] bytes;

    public ByteArraySource(byte[] bArr) {
        this.bytes = bArr;
    }

    @Override
    public Source asSource() {
        return new ByteSource(this.bytes);
    }
}
