/*
 * Exposes one shared INSTANCE whose accept never returns normally. Loading the class passes
 * SchemaTypes.complete a SchemaLeaf(1) wrapped in four SchemaNode nests, with levels 2, 3 and 4
 * applied between them.
 */
package app.galrabex;

import callbacks.PairCallback;
import schema.SchemaTypes;

public final class OneOfFieldSchemaA implements PairCallback {
    public static final OneOfFieldSchemaA INSTANCE = new OneOfFieldSchemaA();

    static {
        SchemaTypes.complete(SchemaTypes.nest(SchemaNode.class,
                SchemaTypes.level(SchemaTypes.nest(SchemaNode.class,
                SchemaTypes.level(SchemaTypes.nest(SchemaNode.class,
                SchemaTypes.level(SchemaTypes.nest(SchemaNode.class, new SchemaLeaf(1)), 2)), 3)), 4)));
    }

    @Override
    public final void accept(Object first, Object second) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(first);
    }
}
