/*
 * Collects a flow into a shared ItemList, choosing its behaviour by the kind fixed at
 * construction. For the interaction kinds, each start event is added, and its matching end or
 * cancel event removes the start object it carries, so the list holds starts that are still open.
 * For chat events, a chain of type checks turns each event into one text line, which is pushed to
 * the front before the list is trimmed from the back. All work happens synchronously inside emit,
 * which never suspends.
 */
package app.renbero.ui2;

import app.camera.BuilderAppends;
import app.renbero.delivery2.ChatEvent;
import app.renbero.delivery2.CircleControlReceived;
import app.renbero.delivery2.FileTransferReceived;
import app.renbero.delivery2.MessageAck;
import app.renbero.delivery2.OutboxFailed;
import app.renbero.delivery2.OutboxFlushed;
import app.renbero.delivery2.OutgoingMessage;
import app.renbero.delivery2.Relayed;
import app.renbero.delivery2.RoutePlanned;
import app.renbero.delivery2.RxAnnounce;
import app.renbero.delivery2.RxMessage;
import app.renbero.delivery2.SessionReady;
import app.renbero.delivery2.Status2;
import app.renbero.delivery2.TrustRequestReceived;
import app.renbero.internal.DigestMixer;
import app.renbero.internal.ListUtils;
import app.renbero.regex.StringUtils;
import app.renbero.shared.routing.TransportKind;
import app.renbero.sync2.StringBuilders;
import app.devices.DragCancelled;
import app.devices.DragStarted;
import app.devices.DragStopped;
import app.devices.FocusGained;
import app.devices.FocusLost;
import app.devices.HoverEnter;
import app.devices.HoverExit;
import app.devices.Interaction;
import app.devices.PressCancelled;
import app.devices.PressReleased;
import app.devices.PressStarted;
import app.errors.ExhaustiveBranchException;
import app.snapshot.ItemList;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

// Kinds 0-3 keep the currently active interactions in the list; any other kind
// formats chat events into a newest-first log capped at 200 lines.
public final class ChatLogCollector implements FlowCollector<Object> {
    /**
     * Chooses the branch in emit. Values 0 to 3 each pick a set of interactions, and any other
     * value, negatives included, selects chat-event formatting.
     */
    public final int kind;
    /**
     * The list is supplied by the caller and changed in place. Interaction kinds store Interaction
     * objects while the chat branch stores Strings, so a list fed by both would mix the two types.
     */
    public final ItemList $entries;

    public ChatLogCollector(ItemList entries, int kind) {
        this.kind = kind;
        this.$entries = entries;
    }

    /**
     * Every path returns Unit.INSTANCE directly, and the continuation is never used. A value of
     * the wrong type for the kind throws ClassCastException at the cast.
     */
    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch (this.kind) {
            case 0: {
                // Kind 0 tracks hover, focus and press. Drag events and any other Interaction pass
                // every check and leave the list unchanged.
                Interaction interaction = (Interaction) value;
                ItemList entries = this.$entries;
                if (interaction instanceof HoverEnter) {
                    entries.add(interaction);
                } else if (interaction instanceof HoverExit) {
                    // An end event is removed through the start object it references, not by
                    // itself. Removal therefore depends on that same start instance having been
                    // added earlier.
                    entries.remove(((HoverExit) interaction).enter);
                } else if (interaction instanceof FocusGained) {
                    entries.add(interaction);
                } else if (interaction instanceof FocusLost) {
                    entries.remove(((FocusLost) interaction).focus);
                } else if (interaction instanceof PressStarted) {
                    entries.add(interaction);
                } else if (interaction instanceof PressReleased) {
                    entries.remove(((PressReleased) interaction).press);
                } else if (interaction instanceof PressCancelled) {
                    entries.remove(((PressCancelled) interaction).press);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // Kind 1 adds drag tracking to the kind 0 set: DragStarted is added, and
                // DragStopped or DragCancelled removes its start.
                Interaction interaction = (Interaction) value;
                ItemList entries = this.$entries;
                if (interaction instanceof HoverEnter) {
                    entries.add(interaction);
                } else if (interaction instanceof HoverExit) {
                    entries.remove(((HoverExit) interaction).enter);
                } else if (interaction instanceof FocusGained) {
                    entries.add(interaction);
                } else if (interaction instanceof FocusLost) {
                    entries.remove(((FocusLost) interaction).focus);
                } else if (interaction instanceof PressStarted) {
                    entries.add(interaction);
                } else if (interaction instanceof PressReleased) {
                    entries.remove(((PressReleased) interaction).press);
                } else if (interaction instanceof PressCancelled) {
                    entries.remove(((PressCancelled) interaction).press);
                } else if (interaction instanceof DragStarted) {
                    entries.add(interaction);
                } else if (interaction instanceof DragStopped) {
                    entries.remove(((DragStopped) interaction).start);
                } else if (interaction instanceof DragCancelled) {
                    entries.remove(((DragCancelled) interaction).start);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                // Kind 2 handles exactly the same events as kind 1.
                Interaction interaction = (Interaction) value;
                ItemList entries = this.$entries;
                if (interaction instanceof HoverEnter) {
                    entries.add(interaction);
                } else if (interaction instanceof HoverExit) {
                    entries.remove(((HoverExit) interaction).enter);
                } else if (interaction instanceof FocusGained) {
                    entries.add(interaction);
                } else if (interaction instanceof FocusLost) {
                    entries.remove(((FocusLost) interaction).focus);
                } else if (interaction instanceof PressStarted) {
                    entries.add(interaction);
                } else if (interaction instanceof PressReleased) {
                    entries.remove(((PressReleased) interaction).press);
                } else if (interaction instanceof PressCancelled) {
                    entries.remove(((PressCancelled) interaction).press);
                } else if (interaction instanceof DragStarted) {
                    entries.add(interaction);
                } else if (interaction instanceof DragStopped) {
                    entries.remove(((DragStopped) interaction).start);
                } else if (interaction instanceof DragCancelled) {
                    entries.remove(((DragCancelled) interaction).start);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                // Kind 3 ignores hover and focus, and tracks only press and drag starts.
                Interaction interaction = (Interaction) value;
                ItemList entries = this.$entries;
                if (interaction instanceof PressStarted) {
                    entries.add(interaction);
                } else if (interaction instanceof PressReleased) {
                    entries.remove(((PressReleased) interaction).press);
                } else if (interaction instanceof PressCancelled) {
                    entries.remove(((PressCancelled) interaction).press);
                } else if (interaction instanceof DragStarted) {
                    entries.add(interaction);
                } else if (interaction instanceof DragStopped) {
                    entries.remove(((DragStopped) interaction).start);
                } else if (interaction instanceof DragCancelled) {
                    entries.remove(((DragCancelled) interaction).start);
                }
                return Unit.INSTANCE;
            }
            default: {
                String string;
                // Each ChatEvent subtype below yields exactly one line. The checks run in order
                // and the first match wins.
                ChatEvent chatEvent = (ChatEvent) value;
                if (chatEvent instanceof Status2) {
                    // A status line is its text, prefixed with a middle dot and a space by
                    // StringBuilders.bulleted.
                    string = StringBuilders.bulleted("\u00b7 ", ((Status2) chatEvent).text);
                } else if (chatEvent instanceof OutgoingMessage) {
                    OutgoingMessage outgoingMessage = (OutgoingMessage) chatEvent;
                    // An outgoing line carries the text, then the byte count followed by "B) ",
                    // then the hops hint.
                    string = com.google.crypto.tink.shaded.protobuf.a_2.l("TX ", outgoingMessage.text, " (").append(outgoingMessage.bytes).append("B) ").append(outgoingMessage.hopsHint).toString();
                } else if (chatEvent instanceof RxMessage) {
                    RxMessage rxMessage = (RxMessage) chatEvent;
                    String sender = rxMessage.fingerprint;
                    // A null fingerprint falls back to the sender's hex id. Whichever is chosen is
                    // cut with StringUtils.truncate at limit 8.
                    if (sender == null) {
                        sender = rxMessage.fromHex;
                    }
                    String shortSender = StringUtils.truncate(8, sender);
                    // A private verified message gets DM with a check mark, and a private
                    // unverified one gets DM with a warning sign and the word unverified. Any
                    // non-private message is PUB whatever its verified flag; for example,
                    // isPrivate false with verified true yields PUB.
                    String label = rxMessage.isPrivate ? rxMessage.verified ? "DM\u2713" : "DM\u26a0 unverified" : "PUB";
                    StringBuilder builder = StringBuilders.start("RX [", label, " ", shortSender, "] ttl=");
                    builder.append(rxMessage.ttl);
                    builder.append(" ");
                    builder.append(rxMessage.text);
                    string = builder.toString();
                } else if (chatEvent instanceof RxAnnounce) {
                    RxAnnounce rxAnnounce = (RxAnnounce) chatEvent;
                    String fingerprint = rxAnnounce.fingerprint;
                    String fingerprintPart = "";
                    // The fingerprint part stays empty when there is no fingerprint, and is also
                    // reset to empty if joinThree returns null. Otherwise joinThree receives "
                    // fp=", the fingerprint truncated at limit 12, and an ellipsis.
                    if (fingerprint != null && (fingerprintPart = BuilderAppends.joinThree(" fp=", StringUtils.truncate(12, fingerprint), "\u2026")) == null) {
                        fingerprintPart = "";
                    }
                    // For example, nickname node1 with no fingerprint and ttl 5 gives ANNOUNCE
                    // node1 ttl=5.
                    string = "ANNOUNCE " + rxAnnounce.nickname + fingerprintPart + " ttl=" + rxAnnounce.ttl;
                } else if (chatEvent instanceof Relayed) {
                    Relayed relayed = (Relayed) chatEvent;
                    // A relay line shows the relayed type, an arrow with the ttl after relaying,
                    // and the link count.
                    string = com.google.crypto.tink.shaded.protobuf.a_2.l("RELAY ", relayed.type, " ttl\u2192").append(relayed.ttlAfter).append(" links=").append(relayed.links).toString();
                } else if (chatEvent instanceof MessageAck) {
                    MessageAck messageAck = (MessageAck) chatEvent;
                    // The read flag picks a read or a delivery acknowledgement. The message id and
                    // the peer are both truncated at limit 8, with a left arrow before the peer.
                    String ackKind = messageAck.read ? "read" : "delivery";
                    String shortMessageId = StringUtils.truncate(8, messageAck.messageIdHex);
                    String shortPeer = StringUtils.truncate(8, messageAck.peerHex);
                    StringBuilder builder = StringBuilders.start("ACK ", ackKind, " ", shortMessageId, " \u2190 ");
                    builder.append(shortPeer);
                    string = builder.toString();
                } else if (chatEvent instanceof SessionReady) {
                    SessionReady sessionReady = (SessionReady) chatEvent;
                    // Session lines cut the fingerprint at 16, longer than the other ids. They
                    // print verified in lower case but UNVERIFIED in capitals.
                    string = DigestMixer.finish(StringBuilders.start("SESSION ", StringUtils.truncate(8, sessionReady.peerHex), " fp=", StringUtils.truncate(16, sessionReady.fingerprint), "\u2026 ("), sessionReady.verified ? "verified" : "UNVERIFIED", ")");
                } else if (chatEvent instanceof OutboxFailed) {
                    OutboxFailed outboxFailed = (OutboxFailed) chatEvent;
                    // The failure reason is appended whole, after both truncated ids and a colon.
                    StringBuilder builder = StringBuilders.start("OUTBOX FAIL ", StringUtils.truncate(8, outboxFailed.peerHex), " ", StringUtils.truncate(8, outboxFailed.messageIdHex), ": ");
                    builder.append(outboxFailed.reason);
                    string = builder.toString();
                } else if (chatEvent instanceof OutboxFlushed) {
                    OutboxFlushed outboxFlushed = (OutboxFlushed) chatEvent;
                    // The count after OUTBOX FLUSH is the literal 1, not taken from the event;
                    // only the peer comes from it.
                    string = "OUTBOX FLUSH 1 \u2192 ".concat(StringUtils.truncate(8, outboxFlushed.peerHex));
                } else if (chatEvent instanceof FileTransferReceived) {
                    FileTransferReceived fileTransferReceived = (FileTransferReceived) chatEvent;
                    // The size is the length of the encoded message array. A 512-element array
                    // gives FILE RX 512B, then a left arrow and the truncated peer.
                    string = "FILE RX " + fileTransferReceived.encodedMessage.length + "B \u2190 " + StringUtils.truncate(8, fileTransferReceived.peerHex);
                } else if (chatEvent instanceof CircleControlReceived) {
                    CircleControlReceived circleControlReceived = (CircleControlReceived) chatEvent;
                    string = "CIRCLE RX " + circleControlReceived.encodedMessage.length + "B \u2190 " + StringUtils.truncate(8, circleControlReceived.peerHex);
                } else if (chatEvent instanceof TrustRequestReceived) {
                    string = "TRUST REQUEST \u2190 ".concat(StringUtils.truncate(8, ((TrustRequestReceived) chatEvent).peerHex));
                } else {
                    // RoutePlanned is the last subtype checked. Any ChatEvent that matches none of
                    // the checks throws ExhaustiveBranchException and adds no line.
                    if (!(chatEvent instanceof RoutePlanned)) {
                        throw new ExhaustiveBranchException(0);
                    }
                    RoutePlanned routePlanned = (RoutePlanned) chatEvent;
                    TransportKind transportKind = routePlanned.decision.transport;
                    // A null transport in the decision is printed as none. Content class and mode
                    // are printed by their enum names.
                    String transportName = transportKind != null ? transportKind.name() : null;
                    if (transportName == null) {
                        transportName = "none";
                    }
                    string = DigestMixer.finish(StringBuilders.start("ROUTE ", routePlanned.contentClass.name(), " \u2192 ", transportName, " ("), routePlanned.decision.mode.name(), ")");
                }
                // Index 0 puts the new line at the front, so the last element is the oldest line
                // still kept.
                this.$entries.add(0, string);
                // Lines are removed from the last index until at most 200 remain. With 200 lines
                // present, the insert makes 201 and one pass drops the oldest; a list handed in
                // with more than 200 is cut down on its next event as well.
                while (this.$entries.size() > 200) {
                    this.$entries.remove(ListUtils.getLastIndex(this.$entries));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
