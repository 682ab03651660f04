/*
 * A singleton rejector whose class initializer builds two ContactsLookup annotation maps and
 * passes only the second to BuilderAppends.freeze. The initializer runs once, after INSTANCE is
 * assigned because that field comes first. reject never completes normally and throws what a_2.f
 * builds from its first argument.
 */
package app.renbero.internal;

import descriptors.BuilderAppends;
import encoders.Rejector;
import java.util.Collections;
import java.util.HashMap;

public final class ProtoRegistryTwo implements Rejector {
    public static final ProtoRegistryTwo INSTANCE = new ProtoRegistryTwo();

    static {
        // The first chain holds ProtoTag(1) innermost, wrapped by withTag 2 through 11 in order
        // outward.
        HashMap map = BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class, new ProtoTag(1)),
                2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11));
        Collections.unmodifiableMap(new HashMap<>(map));
        // The second chain starts fresh from ProtoTag(12) and wraps it with 13, 14 and 15, so it
        // does not build on the first map.
        BuilderAppends.freeze(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class,
                BlobChunkReceipt.withTag(BlobChunkReceipt.annotationMap(ContactsLookup.class, new ProtoTag(12)),
                13)), 14)), 15)));
    }

    @Override
    public final void reject(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
