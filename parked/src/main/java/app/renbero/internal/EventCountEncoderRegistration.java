/*
 * Singleton field operation whose static initializer chains field specs 1 to 3, each in a
 * ContactsLookup annotation map, through BuilderAppends.finishProperties.
 */
package app.renbero.internal;

import app.camera.BuilderAppends;

public final class EventCountEncoderRegistration implements app.encoders.FieldOperation {

    public static final EventCountEncoderRegistration INSTANCE = new EventCountEncoderRegistration();

    static {
        BuilderAppends.finishProperties(BlobChunkReceipt.annotationMap(ContactsLookup.class, BlobChunkReceipt.nextFieldSpec(BlobChunkReceipt.annotationMap(ContactsLookup.class, BlobChunkReceipt.nextFieldSpec(BlobChunkReceipt.annotationMap(ContactsLookup.class, new FieldSpec(1)), 2)), 3)));
    }

    @Override // app.encoders.FieldOperation
    public final void encode(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
