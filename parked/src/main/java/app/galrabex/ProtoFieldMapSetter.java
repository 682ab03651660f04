/*
 * Provides a shared ProtoFieldSetter whose fail always throws. Loading the class builds a nested
 * chain of KeyTag property holders tagged 1 through 11.
 */
package app.galrabex;

import builders.BuilderAppends;
import encoding.ProtoFieldSetter;

import java.util.Collections;
import java.util.HashMap;

public final class ProtoFieldMapSetter implements ProtoFieldSetter {
    public static final ProtoFieldMapSetter INSTANCE = new ProtoFieldMapSetter();

    static {
        // Evaluation starts at the innermost TagProperty(1). Each outer newProperties then wraps
        // the previous result after nextTag adds the next number, ending with 11.
        HashMap map = BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class, new TagProperty(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)),
                9)), 10)), 11));
        // Copies the built map into a new HashMap and wraps it read-only.
        Collections.unmodifiableMap(new HashMap<>(map));
    }

    /**
     * Never returns normally: it throws what a_2.f returns for id, and value plays no part.
     */
    @Override
    public final void fail(Object id, Object value) { throw com.google.crypto.tink.shaded.protobuf.a_2.f(id); }
}
