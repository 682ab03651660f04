/*
 * Four-argument callback that records a plain incoming message into the OutgoingMessageStore held
 * in the inherited field c. It passes no structured part and no reply id.
 */
package app.renbero.dispatch;

import app.chat.OutgoingMessageStore;

public final class SessionSendRef
    extends I6.a_2 implements H6.g {
  public SessionSendRef(int arity, int flags, Class owner, Object receiver, String name, String signature) { super(arity, flags, owner, receiver, name, signature); }
  @Override public final Object h(Object o1, Object o2, Object o3, Object o4) {
    java.util.Objects.requireNonNull((String) o1, "p0");
    java.util.Objects.requireNonNull((String) o2, "p1");
    // Any Number timestamp is widened to long, and o4 goes in the text position.
    long timestampMs = ((java.lang.Number) o3).longValue();
    java.util.Objects.requireNonNull((String) o4, "p3");
    return ((OutgoingMessageStore) this.c).recordIncoming(null, (String) o1, (String) o2, (String) o4, timestampMs, null);
  }
}
