/*
 * Exposes one shared INSTANCE whose accept never returns normally. Class loading passes
 * SchemaTypes.complete a SchemaLeaf(1) inside three SchemaNode nests, with levels 2 and 3 between
 * them.
 */
package app.galrabex;

import callbacks.PairCallback;
import schema.SchemaTypes;

public final class OneOfFieldSchemaG implements PairCallback {
    public static final OneOfFieldSchemaG INSTANCE = new OneOfFieldSchemaG();

    static {
        SchemaTypes.complete(SchemaTypes.nest(SchemaNode.class,
                SchemaTypes.level(SchemaTypes.nest(SchemaNode.class,
                SchemaTypes.level(SchemaTypes.nest(SchemaNode.class, new SchemaLeaf(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object first, Object second) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(first);
    }
}
