/*
 * Registers a seven-level schema with BuilderAppends when the class is initialized, and exposes
 * one shared instance whose apply always throws, ignoring its second argument.
 */
package app.renbero.internal;

import app.camera.BuilderAppends;
import app.renbero.schema.FieldOperation;

public final class DeeplyNestedSchema implements FieldOperation {
    public static final DeeplyNestedSchema INSTANCE = new DeeplyNestedSchema();

    static {
        // SchemaRecord messages nest inside each other: the innermost holds FieldSpec(1), and each
        // outer level wraps the one below as field 2, then 3, up to 7.
        BuilderAppends.register(DigestMixer.message(SchemaRecord.class,
                DigestMixer.field(DigestMixer.message(SchemaRecord.class,
                DigestMixer.field(DigestMixer.message(SchemaRecord.class,
                DigestMixer.field(DigestMixer.message(SchemaRecord.class,
                DigestMixer.field(DigestMixer.message(SchemaRecord.class,
                DigestMixer.field(DigestMixer.message(SchemaRecord.class,
                DigestMixer.field(DigestMixer.message(SchemaRecord.class,
                new FieldSpec(1)), 2)), 3)), 4)), 5)), 6)), 7)));
    }

    @Override // app.renbero.schema.FieldOperation
    public final void apply(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
