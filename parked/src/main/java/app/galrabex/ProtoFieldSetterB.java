/*
 * Provides a shared ProtoFieldSetter whose fail always throws. Loading the class builds a
 * read-only chain of KeyTag property holders tagged 1 through 4.
 */
package app.galrabex;

import builders.BuilderAppends;
import encoding.ProtoFieldSetter;

public final class ProtoFieldSetterB implements ProtoFieldSetter {
    public static final ProtoFieldSetterB INSTANCE = new ProtoFieldSetterB();

    static {
        // The chain is built inside out from TagProperty(1), with nextTag adding 2, 3 and 4, and
        // is then made unmodifiable.
        BuilderAppends.toUnmodifiable(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class,
                BuilderAppends.nextTag(BuilderAppends.newProperties(KeyTag.class, new TagProperty(1)), 2)), 3)), 4)));
    }

    /**
     * Throws what a_2.f returns for id.
     */
    @Override
    public final void fail(Object id, Object value) { throw com.google.crypto.tink.shaded.protobuf.a_2.f(id); }
}
