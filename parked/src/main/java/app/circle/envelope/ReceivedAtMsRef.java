/*
 * Returns a CircleControlEntry's receivedAtMs as a boxed Long; CircleControlInbox.persist uses it
 * as the first ordering key when writing records, with InboxEntryIdRef second.
 */
package app.circle.envelope;

public final class ReceivedAtMsRef extends I6.r_2 {
    public static final ReceivedAtMsRef RECEIVED_AT_MS = new ReceivedAtMsRef(CircleControlEntry.class, "receivedAtMs", "getReceivedAtMs()J", 0);

    public ReceivedAtMsRef(Class<?> owner, String receivedAtMs, String receivedAtMsv, int entry) {
        super(owner, receivedAtMs, receivedAtMsv, entry);
    }

    @Override
    public final Object get(Object object) {
        return Long.valueOf(((CircleControlEntry) object).receivedAtMs);
    }
}
