/*
 * Singleton field operation that writes the errorCode of an ErrorCodeEvent into an object encoder
 * context under a descriptor carrying field number 1.
 */
package app.renbero.internal;

import app.camera.BuilderAppends;
import java.io.IOException;

public final class ErrorCodeEncoder implements app.encoders.FieldOperation {

    public static final ErrorCodeEncoder INSTANCE;

    public static final app.encoders.FieldDescriptor ERROR_CODE;

    static {
        ErrorCodeEncoder errorCodeEncoder = new ErrorCodeEncoder();
        INSTANCE = errorCodeEncoder;
        ERROR_CODE = new app.encoders.FieldDescriptor("errorCode", BuilderAppends.propertiesOf(BlobChunkReceipt.annotationMap(ContactsLookup.class, new FieldSpec(1))));
    }

    @Override // app.encoders.FieldOperation
    public final void encode(Object obj, Object obj2) throws IOException {
        // The cast fails with ClassCastException for any other object, so callers must pass an
        // ErrorCodeEvent.
        ErrorCodeEvent errorCodeEvent = (ErrorCodeEvent) obj;
        ((app.encoders.ObjectEncoderContext) obj2).a(ERROR_CODE, errorCodeEvent.errorCode);
    }
}
