/*
 * Registers, on class initialization, a ContactsLookup schema four levels deep around
 * BlobBooleanReceipt(1), with the inner three levels tagged 2, 3 and 4 from the inside out. apply
 * never returns normally and throws whatever a_2.f builds from obj, ignoring value.
 */
package app.renbero.internal;

import app.camera.BuilderAppends;
import encoders.FieldOperation;

public final class NestedSchemaDepth4A implements FieldOperation {
    public static final NestedSchemaDepth4A INSTANCE = new NestedSchemaDepth4A();

    static {
        BuilderAppends.register(
                SenderKeyUpdateFactory.nested(ContactsLookup.class, SenderKeyUpdateFactory.withTag(SenderKeyUpdateFactory.nested(ContactsLookup.class, SenderKeyUpdateFactory.withTag(SenderKeyUpdateFactory.nested(ContactsLookup.class, SenderKeyUpdateFactory.withTag(SenderKeyUpdateFactory.nested(ContactsLookup.class, new BlobBooleanReceipt(1)), 2)), 3)), 4)));
    }

    @Override
    public void apply(Object obj, Object value) {
        throw com.google.crypto.tink.shaded.protobuf.a_2.f(obj);
    }
}
