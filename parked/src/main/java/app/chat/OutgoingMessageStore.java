/*
 * Holds a map from lowercase peer key to message lists, seeded from the trust store's
 * groupByConversation and exposed read-only through stateReader. Recording, delivery marking and
 * removal are synchronized on this object. Each reads the current map, builds a new map in which
 * only one conversation's list is replaced, hands it to the trust store's loadFromMap, and
 * publishes it to state only if that returns true. Listing reads the current map without writing.
 * Wiping clears the trust store and its journal first, and resets state only if both succeed.
 */
package app.chat;

import app.renbero.mesh.MeshNode;
import app.renbero.ui.model.DeliveryStatus;
import app.renbero.ui.model.OutgoingAckCommitResult;

import app.browser.RemoteDescriptionAction;

import checks.NullChecks;

import collections.EmptyLists;
import collections.EmptyMaps;
import collections.ListUtils;
import collections.MapUtils;

import app.renbero.dedup.RecordJournal;

import flow.FlowUtilsKt;
import flow.MutableState;
import flow.ReadOnlyFlow;

import functions.UnaryFunction;

import jobs.Cancellable;
import jobs.LaunchedTask;

import scope.TaskScope;

import sequences.FlatteningSequence;
import sequences.ItemSequence;
import sequences.SequenceOps;

import app.renbero.regex.StringUtils2;

import app.renbero.trust.TrustStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Conversations keyed by lowercase peer hex, each a list of messages. Every change is persisted to
 * the trust store before the state is published.
 */
public final class OutgoingMessageStore {
    public final TaskScope scope;
    /**
     * wipe drops this reference together with the flush job.
     */
    public MeshNode transport;
    /**
     * Holds a Map of peer key to List of ChatMessage. The methods here never mutate a published
     * map or list; they build copies, so a reader holding an earlier value keeps a stable
     * snapshot.
     */
    public final MutableState state;
    /**
     * Read-only view over state for callers outside this class.
     */
    public final ReadOnlyFlow stateReader;
    public final TrustStore store;
    /**
     * wipe cancels this job and clears the field.
     */
    public LaunchedTask flushJob;

    public OutgoingMessageStore(TaskScope scope, TrustStore trustStore) {
        NullChecks.checkParameter(scope, "scope");
        this.scope = scope;
        this.store = trustStore;
        this.state = FlowUtilsKt.stateOf(trustStore.groupByConversation());
        this.stateReader = new ReadOnlyFlow(this.state);
    }

    /**
     * Keys are lowercased with Locale.ROOT so matching does not depend on the device locale. The
     * update receives the existing message or null. Returning null or an equal message is a no-op
     * that still reports success. Returns false only when persisting fails.
     */
    public final synchronized boolean updateMessage(String peerHex, String messageIdHex, UnaryFunction update) {
        ArrayList updatedList;
        List newList;
        Map updatedMap;
        Locale locale = Locale.ROOT;
        String peerKey = peerHex.toLowerCase(locale);
        NullChecks.checkValue(peerKey, "toLowerCase(...)");
        String messageKey = messageIdHex.toLowerCase(locale);
        NullChecks.checkValue(messageKey, "toLowerCase(...)");
        // The read and the later write happen under this object's lock, which every mutator here
        // also takes, so no other change from this class can slip in between.
        Map map = (Map) this.state.getValue();
        List list = (List) map.get(peerKey);
        if (list == null) {
            list = EmptyLists.INSTANCE;
        }
        // Linear scan for the first message whose id matches messageKey; for a list [a, b, c] and
        // key b the index is 1, and a miss leaves -1.
        Iterator it = list.iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            }
            if (StringUtils2.matches(((ChatMessage) it.next()).messageIdHex, messageKey)) {
                break;
            }
            index++;
        }
        // A miss gives the update function null, which is how a new message gets created.
        ChatMessage existing = (ChatMessage) ListUtils.getOrNull(index, list);
        ChatMessage replacement = (ChatMessage) update.apply(existing);
        if (replacement == null) {
            return true;
        }
        // An unchanged result skips copying, persisting and publishing entirely.
        if (replacement.equals(existing)) {
            return true;
        }
        if (index >= 0) {
            // The list is copied before set, so the list still inside the published map is never
            // modified.
            updatedList = ListUtils.mutableCopy(list);
            updatedList.set(index, replacement);
            newList = updatedList;
        } else {
            // New messages are appended and the conversation is capped at 5000 entries.
            newList = ListUtils.limit(5000, ListUtils.append(list, replacement));
        }
        // An empty map becomes a singleton map. That map is immutable, which is fine because later
        // changes copy it into a new LinkedHashMap rather than editing it.
        if (map.isEmpty()) {
            updatedMap = Collections.singletonMap(peerKey, newList);
            NullChecks.checkValue(updatedMap, "singletonMap(...)");
        } else {
            // Copying into a LinkedHashMap keeps the existing key order. Putting an existing key
            // keeps its position, and a new peer is added at the end.
            Map linkedHashMap = new LinkedHashMap(map);
            linkedHashMap.put(peerKey, newList);
            updatedMap = linkedHashMap;
        }
        // State is only replaced after the store accepts the map, so a failed write leaves the
        // previous state visible.
        if (!this.store.loadFromMap(updatedMap)) {
            return false;
        }
        this.state.update((Object) null, updatedMap);
        return true;
    }

    /**
     * Both record methods build a MessageReplayGuard as the update function, with the constructor
     * arguments in a different order for each. updateMessage stores whatever that function
     * returns.
     */
    public final boolean recordIncoming(Long expiresAt, String peerHex, String messageIdHex, String text, long timestamp, String replyToMessageIdHex) {
        NullChecks.checkParameter(peerHex, "peerHex");
        NullChecks.checkParameter(messageIdHex, "messageIdHex");
        NullChecks.checkParameter(text, "text");
        return updateMessage(peerHex, messageIdHex, new MessageReplayGuard(expiresAt, text, replyToMessageIdHex, messageIdHex, timestamp, peerHex));
    }

    public final boolean recordOutgoing(Long expiresAt, String peerHex, String messageIdHex, String text, long timestamp, String replyToMessageIdHex) {
        NullChecks.checkParameter(peerHex, "peerHex");
        NullChecks.checkParameter(messageIdHex, "messageIdHex");
        NullChecks.checkParameter(text, "text");
        return updateMessage(peerHex, messageIdHex, new MessageReplayGuard(text, timestamp, replyToMessageIdHex, messageIdHex, peerHex, expiresAt));
    }

    /**
     * The peer key is found among existing keys by matching, and only outgoing messages can be
     * marked. An unknown peer or message yields NOT_APPLICABLE.
     */
    public final synchronized OutgoingAckCommitResult markDelivered(String peerHex, String messageIdHex) {
        Object key;
        Map updatedMap;
        NullChecks.checkParameter(peerHex, "peerHex");
        NullChecks.checkParameter(messageIdHex, "messageIdHex");
        Locale locale = Locale.ROOT;
        String peerKey = peerHex.toLowerCase(locale);
        NullChecks.checkValue(peerKey, "toLowerCase(...)");
        String messageKey = messageIdHex.toLowerCase(locale);
        NullChecks.checkValue(messageKey, "toLowerCase(...)");
        Map map = (Map) this.state.getValue();
        // The peer is located by testing each stored key with StringUtils2.matches against the
        // lowercased input, rather than by a direct get.
        Iterator it = map.keySet().iterator();
        while (true) {
            if (it.hasNext()) {
                key = it.next();
                if (StringUtils2.matches((String) key, peerKey)) {
                    break;
                }
            } else {
                key = null;
                break;
            }
        }
        String conversationKey = (String) key;
        if (conversationKey == null) {
            return OutgoingAckCommitResult.NOT_APPLICABLE;
        }
        List messages = (List) map.get(conversationKey);
        if (messages == null) {
            messages = EmptyLists.INSTANCE;
        }
        Iterator messageIterator = messages.iterator();
        int index = 0;
        while (true) {
            if (!messageIterator.hasNext()) {
                index = -1;
                break;
            }
            ChatMessage candidate = (ChatMessage) messageIterator.next();
            // Both conditions must hold, so an incoming message with the same id is skipped and
            // the scan moves on.
            if (candidate.outgoing && StringUtils2.matches(candidate.messageIdHex, messageKey)) {
                break;
            }
            index++;
        }
        ChatMessage existing = (ChatMessage) ListUtils.getOrNull(index, messages);
        if (existing == null) {
            return OutgoingAckCommitResult.NOT_APPLICABLE;
        }
        // The existing route is passed through unchanged, so only the status moves to Delivered.
        ChatMessage delivered = DeliveryStateMapper.withStatus(existing, DeliveryStatus.Delivered, existing.route);
        // Already delivered counts as committed without rewriting storage.
        if (delivered.equals(existing)) {
            return OutgoingAckCommitResult.COMMITTED;
        }
        // The conversation list is copied, as in updateMessage, so the published list stays
        // untouched.
        ArrayList updatedList = ListUtils.mutableCopy(messages);
        updatedList.set(index, delivered);
        if (map.isEmpty()) {
            updatedMap = Collections.singletonMap(conversationKey, updatedList);
            NullChecks.checkValue(updatedMap, "singletonMap(...)");
        } else {
            LinkedHashMap linkedHashMap = new LinkedHashMap(map);
            linkedHashMap.put(conversationKey, updatedList);
            updatedMap = linkedHashMap;
        }
        // A failed write is reported as STORAGE_FAILURE, distinct from NOT_APPLICABLE, and leaves
        // state as it was.
        if (!this.store.loadFromMap(updatedMap)) {
            return OutgoingAckCommitResult.STORAGE_FAILURE;
        }
        this.state.update((Object) null, updatedMap);
        return OutgoingAckCommitResult.COMMITTED;
    }

    /**
     * An empty id set, unknown peer or no matching ids returns true without writing. A
     * conversation left empty is removed from the map.
     */
    public final synchronized boolean removeMessages(String peerHex, Set messageIds) {
        Map updatedMap;
        NullChecks.checkParameter(peerHex, "peerHex");
        NullChecks.checkParameter(messageIds, "messageIds");
        boolean stored = true;
        if (messageIds.isEmpty()) {
            return true;
        }
        // Unlike the other methods, peerHex is passed to matches as given, without lowercasing.
        Iterator it = ((Map) this.state.getValue()).keySet().iterator();
        Object key = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (StringUtils2.matches((String) next, peerHex)) {
                key = next;
                break;
            }
        }
        String conversationKey = (String) key;
        if (conversationKey == null) {
            return true;
        }
        // The map is read again. Under this object's lock it is the same map whose keys were just
        // scanned.
        Map map = (Map) this.state.getValue();
        List list = (List) map.get(conversationKey);
        if (list == null) {
            list = EmptyLists.INSTANCE;
        }
        Iterable iterable = list;
        ArrayList remaining = new ArrayList();
        for (Object message : iterable) {
            // Removal is decided by each message's id field, not by messageIdHex.
            if (!messageIds.contains(((ChatMessage) message).id)) {
                remaining.add(message);
            }
        }
        // Equal sizes mean none of the ids were present, so nothing is written.
        if (remaining.size() == list.size()) {
            return true;
        }
        if (remaining.isEmpty()) {
            // The conversation key is dropped entirely, so an emptied peer no longer appears in
            // the map.
            updatedMap = MapUtils.without(conversationKey, map);
        } else if (map.isEmpty()) {
            updatedMap = Collections.singletonMap(conversationKey, remaining);
            NullChecks.checkValue(updatedMap, "singletonMap(...)");
        } else {
            Map linkedHashMap = new LinkedHashMap(map);
            linkedHashMap.put(conversationKey, remaining);
            updatedMap = linkedHashMap;
        }
        // On failure the method returns false and state keeps the previous map.
        if (!this.store.loadFromMap(updatedMap)) {
            stored = false;
        } else {
            this.state.update((Object) null, updatedMap);
        }
        return stored;
    }

    /**
     * A null peer includes every conversation; the result is pending outgoing messages only.
     */
    public final synchronized List listMessages(String peerHex, boolean enabled) {
        String peerKey;
        if (peerHex != null) {
            peerKey = peerHex.toLowerCase(Locale.ROOT);
            NullChecks.checkValue(peerKey, "toLowerCase(...)");
        } else {
            peerKey = null;
        }
        // Entries of the current map are filtered by a RemoteDescriptionAction built from peerKey.
        // Each remaining conversation is then flattened through DeliveryFunctions built from
        // enabled, and those two function objects decide what is kept.
        ItemSequence conversations = SequenceOps.filter(ListUtils.sequence((Iterable) ((Map) this.state.getValue()).entrySet()), new RemoteDescriptionAction(peerKey, 2));
        // The sequence is turned into a list while the lock is held, so the result does not change
        // with later state updates.
        return SequenceOps.toList(new FlatteningSequence(conversations, new DeliveryFunctions(enabled, 0), 1));
    }

    /**
     * Clears the journal and trust store under their locks, then cancels the flush job and empties
     * state. Throws if either the journal replace or the file write fails, in which case in-memory
     * state is kept.
     */
    public final synchronized void wipe() {
        // Locks nest in the order this store, then the trust store, then its journal.
        TrustStore trustStore = this.store;
        boolean wiped;
        synchronized (trustStore) {
            RecordJournal journal = (RecordJournal) trustStore.journal;
            boolean replaced;
            synchronized (journal) {
                // The journal is replaced with an empty list first. If it reports failure, wiped
                // stays false and nothing else is touched.
                replaced = journal.replaceAll(EmptyLists.INSTANCE);
            }
            wiped = false;
            if (replaced) {
                // These trust store fields are reset before the file write. If the write then
                // throws, they stay reset while wiped remains false and the exception below is
                // raised.
                trustStore.cleared = true;
                trustStore.entries = EmptyMaps.INSTANCE;
                JournalFile journalFile = (JournalFile) trustStore.journalFile;
                try {
                    journalFile.storage.write("");
                    wiped = true;
                } catch (RuntimeException e) {
                    // a failed write leaves the wipe marked as failed
                }
            }
        }
        // Throwing here happens before the flush job, transport and state are touched.
        if (!wiped) {
            throw new IllegalStateException("Encrypted conversation journal wipe failed");
        }
        // The running flush job is cancelled before the field is cleared.
        Cancellable job = this.flushJob;
        if (job != null) {
            job.cancel(null);
        }
        this.flushJob = null;
        this.transport = null;
        MutableState mutableState = this.state;
        EmptyMaps emptyMaps = EmptyMaps.INSTANCE;
        mutableState.getClass();
        // Publishing the empty map is the last step, so observers see an empty store only after
        // the persisted data is gone.
        mutableState.update((Object) null, emptyMaps);
    }
}
