/*
 * Encoder that only throws the exception a_2.f builds for its object. Its static block builds a
 * descriptor with FieldTagValue 1 nested under tags 2 and 3.
 */
package app.galrabex;

import app.support.Descriptors;

public final class ThrowingEncoder implements h6.d_2 {

    public static final ThrowingEncoder INSTANCE = new ThrowingEncoder();

    static {
        Descriptors.build(Descriptors.withProperty(FieldTag.class, Descriptors.withTag(
            Descriptors.withProperty(FieldTag.class, Descriptors.withTag(
                Descriptors.withProperty(FieldTag.class, new FieldTagValue(1)), 2)), 3)));
    }

    @Override
    public void a(
        final Object obj,
        final Object objectEncoderContext
    ) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
