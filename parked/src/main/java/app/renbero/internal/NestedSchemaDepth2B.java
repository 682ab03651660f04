/*
 * Registers the same two-level schema as NestedSchemaDepth2A on class initialization: inner level
 * around BlobBooleanReceipt(1) under tag 2. apply never returns normally, throwing what a_2.f
 * builds.
 */
package app.renbero.internal;

import app.camera.BuilderAppends;
import encoders.FieldOperation;

public final class NestedSchemaDepth2B implements FieldOperation {
    public static final NestedSchemaDepth2B INSTANCE = new NestedSchemaDepth2B();

    static {
        BuilderAppends.register(SenderKeyUpdateFactory.nested(ContactsLookup.class, SenderKeyUpdateFactory.withTag(SenderKeyUpdateFactory.nested(ContactsLookup.class, new BlobBooleanReceipt(1)), 2)));
    }

    @Override
    public void apply(Object obj, Object value) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
