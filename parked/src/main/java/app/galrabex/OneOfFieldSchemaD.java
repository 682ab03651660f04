/*
 * Exposes one shared INSTANCE whose accept never returns normally. Class loading passes
 * SchemaTypes.complete a SchemaLeaf(1) inside a single SchemaNode nest.
 */
package app.galrabex;

import callbacks.PairCallback;
import schema.SchemaTypes;

public final class OneOfFieldSchemaD implements PairCallback {
    public static final OneOfFieldSchemaD INSTANCE = new OneOfFieldSchemaD();

    static {
        SchemaTypes.complete(SchemaTypes.nest(SchemaNode.class, new SchemaLeaf(1)));
    }

    @Override
    public final void accept(Object first, Object second) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(first);
    }
}
