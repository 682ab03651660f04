package app.galrabex;

import app.camera.BuilderAppends;
import app.encoding.FieldOperation;

/**
 * A field operation that rejects every write and numbers a single field.
 */
public final class MessageWriteRejecter implements FieldOperation {
    public static final MessageWriteRejecter INSTANCE = new MessageWriteRejecter();

    // Builds the field number annotation for this type's field.
    static {
        // One entry, numbered 1.
        BuilderAppends.toUnmodifiable(BuilderAppends.mapWith(FieldNumber.class, new FieldNumberValue(1)));
    }

    // Writing is not supported; always throws.
    @Override
    public final void apply(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
