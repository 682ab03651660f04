/*
 * Registers, on class initialization, a ContactsLookup schema three levels deep around
 * BlobBooleanReceipt(1), with the inner two levels tagged 2 and 3 from the inside out; apply never
 * returns normally, throwing what a_2.f builds from obj.
 */
package app.renbero.internal;

import app.camera.BuilderAppends;
import encoders.FieldOperation;

public final class NestedSchemaDepth3B implements FieldOperation {
    public static final NestedSchemaDepth3B INSTANCE = new NestedSchemaDepth3B();

    static {
        BuilderAppends.register(
                SenderKeyUpdateFactory.nested(ContactsLookup.class, SenderKeyUpdateFactory.withTag(SenderKeyUpdateFactory.nested(ContactsLookup.class, SenderKeyUpdateFactory.withTag(SenderKeyUpdateFactory.nested(ContactsLookup.class, new BlobBooleanReceipt(1)), 2)), 3)));
    }

    @Override
    public void apply(Object obj, Object value) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
