/*
 * Property reference that reads identityKey from the person of a PeerEntry, kept as one shared
 * INSTANCE.
 */
package app.renbero.ui;

import app.renbero.delivery2.PeerEntry;

public final class IdentityKeyProperty2 extends kotlin.jvm.internal.PropertyReference1Impl {
    public static final IdentityKeyProperty2 INSTANCE = new IdentityKeyProperty2(PeerEntry.class, "identityKey", "getIdentityKey()Ljava/lang/String;", 0);

    @Override
    public final Object get(Object receiver) {
        // The receiver is cast to PeerEntry, so any other receiver type throws ClassCastException.
        return ((PeerEntry) receiver).person.getIdentityKey();
    }

    public IdentityKeyProperty2(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
