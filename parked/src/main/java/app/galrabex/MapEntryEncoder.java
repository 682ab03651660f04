/*
 * Encodes a Map.Entry by handing the context its key and then its value, each under its own
 * MapEntryFields constant. The kind given at construction picks the behaviour, and any kind other
 * than 0 throws an exception naming the object's class.
 */
package app.galrabex;

import java.io.IOException;

/** Kind 0 encodes a {@link java.util.Map.Entry} as its key and value fields. */
public final class MapEntryEncoder implements h6.d_2 {

    public final int kind;

    public MapEntryEncoder(
        final int kind
    ) {
        this.kind = kind;
    }

    @Override
    public void a(
        final Object obj,
        final Object objectEncoderContext
    ) throws IOException {
        switch (this.kind) {
            case 0: {
                // Under kind 0, an obj that is not a Map.Entry fails here with a
                // ClassCastException.
                final java.util.Map.Entry<?, ?> entry = (java.util.Map.Entry<?, ?>) obj;
                final h6.e_2 ctx = (h6.e_2) objectEncoderContext;
                ctx.a(MapEntryFields.KEY, entry.getKey());
                ctx.a(MapEntryFields.VALUE, entry.getValue());
                break;
            }
            default: {
                throw new h6.b_2("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            }
        }
    }
}
