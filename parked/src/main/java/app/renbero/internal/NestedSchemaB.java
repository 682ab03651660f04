package app.renbero.internal;

import app.camera.BuilderAppends;
import app.renbero.schema.FieldOperation;

public final class NestedSchemaB implements FieldOperation {
    public static final NestedSchemaB INSTANCE = new NestedSchemaB();

    static {
        // Runs once at class load and registers three nested levels, with field 1 innermost
        // wrapped as field 2, then field 3.
        BuilderAppends.register(DigestMixer.message(SchemaRecord.class,
                DigestMixer.field(DigestMixer.message(SchemaRecord.class,
                DigestMixer.field(DigestMixer.message(SchemaRecord.class,
                new FieldSpec(1)), 2)), 3)));
    }

    @Override // app.renbero.schema.FieldOperation
    public final void apply(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
