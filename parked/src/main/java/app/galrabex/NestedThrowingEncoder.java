/*
 * Encoder whose encode method only throws the exception that a_2.f builds from the object. Loading
 * the class first runs a descriptor build that nests FieldTag properties four levels deep.
 */
package app.galrabex;

import app.support.Descriptors;

public final class NestedThrowingEncoder implements h6.d_2 {

    public static final NestedThrowingEncoder INSTANCE = new NestedThrowingEncoder();

    static {
        // The built result is not stored; the innermost FieldTagValue is 1, wrapped in turn by
        // tags 2, 3 and 4.
        Descriptors.build(Descriptors.withProperty(FieldTag.class, Descriptors.withTag(
            Descriptors.withProperty(FieldTag.class, Descriptors.withTag(
                Descriptors.withProperty(FieldTag.class, Descriptors.withTag(
                    Descriptors.withProperty(FieldTag.class, new FieldTagValue(1)), 2)), 3)), 4)));
    }

    @Override
    public void a(
        final Object obj,
        final Object objectEncoderContext
    ) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
