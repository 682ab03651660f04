/*
 * Registers a one-level ContactsLookup schema around BlobBooleanReceipt(1) when the class is
 * initialized; apply never returns normally, throwing what a_2.f builds from obj.
 */
package app.renbero.internal;

import app.camera.BuilderAppends;
import encoders.FieldOperation;

public final class NestedSchemaDepth1 implements FieldOperation {
    public static final NestedSchemaDepth1 INSTANCE = new NestedSchemaDepth1();

    static {
        BuilderAppends.register(SenderKeyUpdateFactory.nested(ContactsLookup.class, new BlobBooleanReceipt(1)));
    }

    @Override
    public void apply(Object obj, Object value) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
