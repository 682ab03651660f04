/*
 * Wraps the identityKey getter of PersonInfo as a Kotlin property reference. The single shared
 * static instance casts its receiver and returns the key string.
 */
package app.renbero.ui;

import app.renbero.mesh.PersonInfo;

import kotlin.jvm.internal.PropertyReference1Impl;

public final class IdentityKeyProperty extends PropertyReference1Impl {
    public static final IdentityKeyProperty IDENTITY_KEY = new IdentityKeyProperty(PersonInfo.class, "identityKey",
            "getIdentityKey()Ljava/lang/String;", 0);

    @Override
    public final Object get(Object receiver) {
        // A receiver that is not a PersonInfo throws ClassCastException; null also fails, before
        // the getter runs.
        return ((PersonInfo) receiver).getIdentityKey();
    }

    public IdentityKeyProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
