/*
 * Registers a two-level schema with BuilderAppends on class initialization and offers one shared
 * instance whose apply always throws.
 */
package app.renbero.internal;

import app.camera.BuilderAppends;
import app.renbero.schema.FieldOperation;

public final class FlatSchemaB implements FieldOperation {
    public static final FlatSchemaB INSTANCE = new FlatSchemaB();

    static {
        // The inner SchemaRecord message holds FieldSpec(1) and sits in the outer one as field 2.
        BuilderAppends.register(DigestMixer.message(SchemaRecord.class,
                DigestMixer.field(DigestMixer.message(SchemaRecord.class, new FieldSpec(1)), 2)));
    }

    @Override // app.renbero.schema.FieldOperation
    public final void apply(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
