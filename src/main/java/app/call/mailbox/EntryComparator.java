/*
 * Compares values in one of three ways chosen by kind. Kind 0 compares Pairs by their first
 * element as Strings and is what encodeMap sorts by. Kind 1 ranks Pairs of a MailboxMessage and a
 * CallMailboxMessage so that terminal signals come first. Any other kind compares InboundMessage
 * objects by issuedAtMs. Elements must have the shape their kind casts to, otherwise compare
 * throws ClassCastException.
 */
package app.call.mailbox;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class EntryComparator implements Comparator {
        public final int kind;

        public EntryComparator(int i) {
            this.kind = i;
        }

        @Override
        public final int compare(Object object, Object object2) {
            switch (this.kind) {
                case 0:
                    // compareValues puts a null key before any string.
                    return ComparisonsKt.compareValues((String) ((Pair) object).getFirst(), (String) ((Pair) object2).getFirst());

                case 1:
                    Pair first = (Pair) object;
                    MailboxMessage mailbox = (MailboxMessage) first.getFirst();
                    CallMailboxMessage message = (CallMailboxMessage) first.getSecond();
                    CallSignal signal = null;
                    // A missing message, one the MailboxMessage does not match, or a body that
                    // does not parse all rank 1. Only hangup, decline or busy rank 0, the same
                    // three types admit treats as terminal, so an ascending sort lists them first.
                    if (message != null) {
                        if (!mailbox.matches(message)) {
                            message = null;
                        }
                        if (message != null) {
                            signal = CallProtocol.parseSignal(message.getBody());
                        }
                    }
                    Integer valueOf = Integer.valueOf((signal instanceof CallHangupSignal) || (signal instanceof CallDeclineSignal) || (signal instanceof CallBusySignal) ? 0 : 1);
                    Pair second = (Pair) object2;
                    MailboxMessage mailbox2 = (MailboxMessage) second.getFirst();
                    CallMailboxMessage message2 = (CallMailboxMessage) second.getSecond();
                    CallSignal signal2 = null;
                    if (message2 != null) {
                        if (!mailbox2.matches(message2)) {
                            message2 = null;
                        }
                        if (message2 != null) {
                            signal2 = CallProtocol.parseSignal(message2.getBody());
                        }
                    }
                    Integer valueOf2 = Integer.valueOf((signal2 instanceof CallHangupSignal) || (signal2 instanceof CallDeclineSignal) || (signal2 instanceof CallBusySignal) ? 0 : 1);
                    return ComparisonsKt.compareValues(valueOf, valueOf2);

                // Any other kind orders a peer's bindings newest grant first, since the arguments
                // are swapped.
                default:
                    return ComparisonsKt.compareValues(((InboundMessage) object2).issuedAtMs, ((InboundMessage) object).issuedAtMs);
            }
        }
    }
