/*
 * Reads a CircleControlEntry's controlId for CircleControlInbox.persist, which uses it after
 * receivedAtMs so that records with equal times are written in a fixed order.
 */
package app.circle.envelope;

public final class InboxEntryIdRef extends I6.r_2 {
    public static final InboxEntryIdRef ID = new InboxEntryIdRef(CircleControlEntry.class, "", "getId()Ljava/lang/String;", 0);

    public InboxEntryIdRef(Class<?> owner, String id, String idv, int entry) {
        super(owner, id, idv, entry);
    }

    @Override
    public final Object get(Object object) {
        return ((CircleControlEntry) object).controlId;
    }
}
