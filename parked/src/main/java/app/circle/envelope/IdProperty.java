/*
 * Exposes CircleInvite.inviteId as a property object named "id" through the shared idRef instance.
 */
package app.circle.envelope;

import runtime.PropertyReference;

/** Property reference to {@link CircleInvite#inviteId}. */
public final class IdProperty extends PropertyReference {
    public static final IdProperty idRef = new IdProperty(CircleInvite.class, "id", "getId()Ljava/lang/String;", 0);

    @Override
    public final Object get(Object obj) {
        // An argument that is not a CircleInvite throws ClassCastException.
        return ((CircleInvite) obj).inviteId;
    }

    public IdProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
