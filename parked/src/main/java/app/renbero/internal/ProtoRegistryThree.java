/*
 * A singleton rejector that freezes a three-level ContactsLookup annotation map once, at class
 * initialization, and whose reject never completes normally.
 */
package app.renbero.internal;

import descriptors.BuilderAppends;
import encoders.Rejector;

public final class ProtoRegistryThree implements Rejector {
    public static final ProtoRegistryThree INSTANCE = new ProtoRegistryThree();

    static {
        // ProtoTag(1) sits inside, with withTag 2 and then 3 wrapped around it.
        BuilderAppends.freeze(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class, new ProtoTag(1)), 2)), 3)));
    }

    @Override
    public final void reject(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
