package app.call.mailbox;

import P5.q8_2;

import java.util.Comparator;

public final class EntryComparator implements Comparator {
        /**
         * Selects which of the three orderings compare applies.
         */
        public final int kind;

        public EntryComparator(int i) {
            this.kind = i;
        }

        @Override
        public final int compare(Object object, Object object2) {
            switch (this.kind) {
                // Kind 0 orders pairs by their string key, which gives encodeMap a stable output
                // order.
                case 0:
                    return q8_2.b((String) ((s6.h_2) object).c, (String) ((s6.h_2) object2).c);

                // Kind 1 puts pairs whose message parses to a hangup, decline or busy signal
                // first. Messages that the mailbox rejects count as non-terminal.
                case 1:
                    s6.h_2 first = (s6.h_2) object;
                    MailboxMessage mailbox = (MailboxMessage) first.c;
                    CallMailboxMessage message = (CallMailboxMessage) first.d;
                    CallSignal signal = null;
                    if (message != null) {
                        if (!mailbox.accepts(message)) {
                            message = null;
                        }
                        if (message != null) {
                            signal = CallProtocol.parseSignal(message.getBody());
                        }
                    }
                    Integer valueOf = Integer.valueOf((signal instanceof CallHangupSignal) || (signal instanceof CallDeclineSignal) || (signal instanceof CallBusySignal) ? 0 : 1);
                    s6.h_2 second = (s6.h_2) object2;
                    MailboxMessage mailbox2 = (MailboxMessage) second.c;
                    CallMailboxMessage message2 = (CallMailboxMessage) second.d;
                    CallSignal signal2 = null;
                    if (message2 != null) {
                        if (!mailbox2.accepts(message2)) {
                            message2 = null;
                        }
                        if (message2 != null) {
                            signal2 = CallProtocol.parseSignal(message2.getBody());
                        }
                    }
                    Integer valueOf2 = Integer.valueOf((signal2 instanceof CallHangupSignal) || (signal2 instanceof CallDeclineSignal) || (signal2 instanceof CallBusySignal) ? 0 : 1);
                    return q8_2.b(valueOf, valueOf2);

                // Any other kind orders inbound messages by priority, highest first, since the
                // arguments are swapped.
                default:
                    return q8_2.b(((InboundMessage) object2).priority, ((InboundMessage) object).priority);
            }
        }
    }
