/*
 * Singleton FieldOperation whose apply always throws what a_2.f builds from the target object. Its
 * static block nests mapWith and withNumber layers to build a FieldNumber map numbered 1 through
 * 3, then passes it to toUnmodifiable.
 */
package app.galrabex;

import app.camera.BuilderAppends;
import app.encoding.FieldOperation;

public final class NestedRepeatedWriteRejecter implements FieldOperation {
    public static final NestedRepeatedWriteRejecter INSTANCE = new NestedRepeatedWriteRejecter();

    // Builds the field number annotations for this type's fields.
    static {
        Class<FieldNumber> firstType = FieldNumber.class;
        Class<FieldNumber> secondType = FieldNumber.class;
        BuilderAppends.toUnmodifiable(BuilderAppends.mapWith(FieldNumber.class, BuilderAppends.withNumber(BuilderAppends.mapWith(secondType, BuilderAppends.withNumber(BuilderAppends.mapWith(firstType, new FieldNumberValue(1)), 2)), 3)));
    }

    // Writing is not supported; always throws.
    @Override
    public final void apply(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
