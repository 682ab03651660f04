/*
 * Turns a five-argument callback into the construction of a CallMailboxExchange. The arguments
 * arrive as Objects and are cast to a peer id, an inbound binding, an elapsed-time budget and two
 * one-argument callbacks. The local keys come from the held IdentityKeys instead.
 */
package app.renbero.dispatch;

import app.call.CallMailboxOpener;
import app.call.mailbox.CallMailboxExchange;
import app.call.mailbox.ElapsedClock;
import app.call.mailbox.InboundMessage;
import app.renbero.call.CallMailboxHooks;
import app.renbero.crypto.IdentityKeys;
import app.renbero.dedup.FunctionReferenceAdapter;
import app.renbero.ui.ItemMapper;

/**
 * Builds a {@link CallMailboxExchange} for a mailbox binding from the local
 * identity's private keys and the lazily created {@link CallMailboxOpener}.
 */
public final class CallBindingFactory implements H6.h_2 {
  public final IdentityKeys identityKeys;
  public final s6.m_2 openerLazy;

  public CallBindingFactory(IdentityKeys identityKeys, s6.m_2 openerLazy) { this.identityKeys = identityKeys; this.openerLazy = openerLazy; }

  @Override public final Object g(Object o1, Object o2, Object o3, Object o4, Object o5) {
    s6.m_2 openerLazy = this.openerLazy;
    String peerIdHex = (String) o1;
    InboundMessage binding = (InboundMessage) o2;
    ElapsedClock budget = (ElapsedClock) o3;
    H6.c_2 authorized = (H6.c_2) o4;
    H6.c_2 deliver = (H6.c_2) o5;
    // Both private keys are fetched from identityKeys on every call, not kept in fields.
    byte[] localX25519StaticPrivateKey = identityKeys.staticPrivateKey();
    byte[] localIdentityPrivateKey = identityKeys.signingPrivateKey();
    try {
      // The opener is obtained through openerLazy.getValue() at this point and wrapped in a
      // one-argument adapter that names CallMailboxOpener.open.
      return new CallMailboxExchange(binding, localX25519StaticPrivateKey, localIdentityPrivateKey,
          new CallMailboxHooks(1), budget,
          new FunctionReferenceAdapter(1, (CallMailboxOpener) openerLazy.getValue(),
              CallMailboxOpener.class, "open", "open(Lapp/renbero/shared/call/CallMailboxContext;)Lapp/renbero/shared/call/CallMailboxJournalOwner;", 0, 28),
          authorized, new ItemMapper(13),
          deliver);
    } finally {
      // Because this is a finally block, both key arrays reach t6.l_2.o whether the constructor
      // returns or throws.
      t6.l_2.o(localX25519StaticPrivateKey);
      t6.l_2.o(localIdentityPrivateKey);
    }
  }
}
