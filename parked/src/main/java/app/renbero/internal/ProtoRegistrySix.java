/*
 * A singleton rejector whose initializer freezes a ContactsLookup annotation map nested three
 * levels deep, and whose reject never completes normally by throwing what a_2.f returns.
 */
package app.renbero.internal;

import descriptors.BuilderAppends;
import encoders.Rejector;

public final class ProtoRegistrySix implements Rejector {
    public static final ProtoRegistrySix INSTANCE = new ProtoRegistrySix();

    static {
        // ProtoTag(1) is innermost, wrapped first by withTag 2 and then by withTag 3.
        BuilderAppends.freeze(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class, new ProtoTag(1)), 2)), 3)));
    }

    @Override
    public final void reject(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
