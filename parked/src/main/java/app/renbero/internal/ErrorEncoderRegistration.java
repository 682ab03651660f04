/*
 * Singleton field operation whose static initializer builds a chain of six field specs numbered 1
 * through 6, each wrapped in an annotation map keyed by ContactsLookup, and passes it to
 * BuilderAppends.finishProperties.
 */
package app.renbero.internal;

import app.camera.BuilderAppends;

public final class ErrorEncoderRegistration implements app.encoders.FieldOperation {

    public static final ErrorEncoderRegistration INSTANCE = new ErrorEncoderRegistration();

    static {
        BuilderAppends.finishProperties(BlobChunkReceipt.annotationMap(ContactsLookup.class, BlobChunkReceipt.nextFieldSpec(BlobChunkReceipt.annotationMap(ContactsLookup.class, BlobChunkReceipt.nextFieldSpec(BlobChunkReceipt.annotationMap(ContactsLookup.class, BlobChunkReceipt.nextFieldSpec(BlobChunkReceipt.annotationMap(ContactsLookup.class, BlobChunkReceipt.nextFieldSpec(BlobChunkReceipt.annotationMap(ContactsLookup.class, BlobChunkReceipt.nextFieldSpec(BlobChunkReceipt.annotationMap(ContactsLookup.class, new FieldSpec(1)), 2)), 3)), 4)), 5)), 6)));
    }

    @Override // app.encoders.FieldOperation
    public final void encode(Object obj, Object obj2) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
