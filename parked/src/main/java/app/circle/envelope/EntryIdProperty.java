/*
 * Property reader that yields a CircleControlEntry's controlId; copyEntries gives it to
 * Longs.compareBy after receivedAtMs to break ties when ordering entries.
 */
package app.circle.envelope;

public final class EntryIdProperty extends I6.r_2 {
    public static final EntryIdProperty ENTRY_ID = new EntryIdProperty(CircleControlEntry.class, "", "getId()Ljava/lang/String;", 0);

    public EntryIdProperty(Class<?> owner, String id, String idv, int entry) {
        super(owner, id, idv, entry);
    }

    @Override
    public final Object get(Object object) {
        return ((CircleControlEntry) object).controlId;
    }
}
