package app.renbero.internal;

import app.camera.BuilderAppends;
import app.renbero.schema.FieldOperation;

public final class NestedSchemaA implements FieldOperation {
    public static final NestedSchemaA INSTANCE = new NestedSchemaA();

    static {
        // Runs once at class load and registers a message nested three deep, with field 1
        // innermost, then fields 2 and 3.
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
