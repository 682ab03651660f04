/*
 * A singleton rejector that freezes a one-level ContactsLookup annotation map tagged 1 when the
 * class initializes, and whose reject never completes normally.
 */
package app.renbero.internal;

import descriptors.BuilderAppends;
import encoders.Rejector;

public final class ProtoRegistryFour implements Rejector {
    public static final ProtoRegistryFour INSTANCE = new ProtoRegistryFour();

    static {
        BuilderAppends.freeze(BlobChunkReceipt.annotationMap(ContactsLookup.class, new ProtoTag(1)));
    }

    @Override
    public final void reject(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
