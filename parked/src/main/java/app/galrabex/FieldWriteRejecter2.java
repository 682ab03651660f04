package app.galrabex;

import app.camera.BuilderAppends;
import app.encoding.FieldOperation;

/**
 * A field operation that rejects every write and numbers two fields.
 */
public final class FieldWriteRejecter2 implements FieldOperation {
    public static final FieldWriteRejecter2 INSTANCE = new FieldWriteRejecter2();

    // Builds the field number annotations for this type's fields.
    static {
        Class<FieldNumber> firstType = FieldNumber.class;
        // The inner call numbers the first field 1; the outer call adds 2.
        BuilderAppends.toUnmodifiable(BuilderAppends.mapWith(FieldNumber.class, BuilderAppends.withNumber(BuilderAppends.mapWith(firstType, new FieldNumberValue(1)), 2)));
    }

    // Writing is not supported; always throws.
    @Override
    public final void apply(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
