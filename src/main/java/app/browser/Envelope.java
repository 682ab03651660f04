/*
 * Groups a type, a serializable body and a payload, with an optional continuation and index; the
 * byte-array constructor sets all five fields.
 */
package app.browser;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;

public final class Envelope {
    public final Object type;
    public final Serializable body;
    public final Object payload;
    public Object continuation;
    /**
     * The three-argument constructor leaves continuation null and keeps this -1.
     */
    public long index = -1;

    public Envelope(byte[] type, byte[] body, long index, byte[] payload, Function0 continuation) {
        this.type = type;
        this.body = body;
        this.index = index;
        this.payload = payload;
        this.continuation = continuation;
    }

    public Envelope(Object type, Serializable body, Object quirk) {
        this.type = type;
        this.body = body;
        this.payload = quirk;
    }
}
