/*
 * Singleton FieldOperation whose apply always throws the exception that a_2.f builds from the
 * target object, so nothing is ever written. Loading the class runs a static block that builds a
 * FieldNumber map numbered 1 through 11 and wraps a copy of it as unmodifiable.
 */
package app.galrabex;

import app.camera.BuilderAppends;
import app.encoding.FieldOperation;

import java.util.Collections;
import java.util.HashMap;

public final class FieldWriteRejecter1 implements FieldOperation {
    public static final FieldWriteRejecter1 INSTANCE = new FieldWriteRejecter1();

    // Builds the field number annotations for this type's fields.
    static {
        Class<FieldNumber> firstType = FieldNumber.class;
        Class<FieldNumber> secondType = FieldNumber.class;
        Class<FieldNumber> thirdType = FieldNumber.class;
        Class<FieldNumber> fourthType = FieldNumber.class;
        Class<FieldNumber> fifthType = FieldNumber.class;
        Class<FieldNumber> sixthType = FieldNumber.class;
        Class<FieldNumber> seventhType = FieldNumber.class;
        Class<FieldNumber> eighthType = FieldNumber.class;
        Class<FieldNumber> ninthType = FieldNumber.class;
        Class<FieldNumber> tenthType = FieldNumber.class;
        // Read the nesting from the inside out: firstType gets FieldNumberValue(1), and each outer
        // mapWith and withNumber pair adds the next number, ending with FieldNumber.class and 11.
        HashMap map = BuilderAppends.mapWith(FieldNumber.class,
                BuilderAppends.withNumber(BuilderAppends.mapWith(tenthType,
                BuilderAppends.withNumber(BuilderAppends.mapWith(ninthType,
                BuilderAppends.withNumber(BuilderAppends.mapWith(eighthType,
                BuilderAppends.withNumber(BuilderAppends.mapWith(seventhType,
                BuilderAppends.withNumber(BuilderAppends.mapWith(sixthType,
                BuilderAppends.withNumber(BuilderAppends.mapWith(fifthType,
                BuilderAppends.withNumber(BuilderAppends.mapWith(fourthType,
                BuilderAppends.withNumber(BuilderAppends.mapWith(thirdType, BuilderAppends.withNumber(BuilderAppends.mapWith(secondType, BuilderAppends.withNumber(BuilderAppends.mapWith(firstType, new FieldNumberValue(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)),
                9)), 10)), 11));
        // Unlike the toUnmodifiable call in the sibling rejecters, this step copies map into a new
        // HashMap before wrapping it, so the unmodifiable view is a snapshot.
        Collections.unmodifiableMap(new HashMap<>(map));
    }

    // Writing is not supported; always throws.
    @Override
    public final void apply(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
