/*
 * Property reader that returns a CircleControlEntry's receivedAtMs as a boxed Long; copyEntries
 * passes it to Longs.compareBy as the first key, with EntryIdProperty as the second.
 */
package app.circle.envelope;

public final class ReceivedAtMsProperty extends I6.r_2 {
    public static final ReceivedAtMsProperty RECEIVED_AT_MS_ALT = new ReceivedAtMsProperty(CircleControlEntry.class, "receivedAtMs", "getReceivedAtMs()J", 0);

    public ReceivedAtMsProperty(Class<?> owner, String receivedAtMs, String receivedAtMsv, int entry) {
        super(owner, receivedAtMs, receivedAtMsv, entry);
    }

    @Override
    public final Object get(Object object) {
        return Long.valueOf(((CircleControlEntry) object).receivedAtMs);
    }
}
