/*
 * Exposes CircleInvite.createdAtMs as a named property object through the shared createdAtMsRef
 * instance.
 */
package app.circle.envelope;

import runtime.PropertyReference;

/** Property reference to {@link CircleInvite#createdAtMs}. */
public final class CreatedAtMsProperty extends PropertyReference {
    public static final CreatedAtMsProperty createdAtMsRef = new CreatedAtMsProperty(CircleInvite.class, "createdAtMs", "getCreatedAtMs()J", 0);

    @Override
    public final Object get(Object obj) {
        // Casts without a check, so an argument that is not a CircleInvite throws
        // ClassCastException; the long is returned boxed.
        return Long.valueOf(((CircleInvite) obj).createdAtMs);
    }

    public CreatedAtMsProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
