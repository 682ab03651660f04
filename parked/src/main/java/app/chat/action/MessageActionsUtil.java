/*
 * Derives the action menu for a message selection and reconciles chat message records.
 * resolveActions reads only per-message flags and one capability flag. mergeDeliveries collapses
 * records sharing a message key into one merged record each, and mergeByLowercaseKey groups
 * records by case-folded conversation key and caps each group. The three methods share no state
 * and each builds fresh collections; resolveActions and mergeDeliveries return the shared empty
 * list for an empty input.
 */
package app.chat.action;

import app.renbero.builders.ListBuilder;
import app.renbero.collections.CollectionUtils;
import app.renbero.collections.EmptyLists;
import app.renbero.collections.ListAppender;
import app.renbero.core.AnswerTimeoutContinuation;
import app.renbero.delivery.DeliveryTransitions;
import app.renbero.internal.ListUtils;
import app.renbero.shared.chat.MessageActionId;
import app.renbero.shared.delivery.DeliveryRouteClass;
import app.renbero.shared.delivery.DeliveryState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class MessageActionsUtil {
    /**
     * Returns action ids in a fixed order, REACTION, COPY, REPLY, EDIT, PIN, FORWARD, SHARE,
     * DETAILS, DELETE, skipping those not allowed. DELETE is present for every non-empty
     * selection. The supportsSignedActions argument only gates FORWARD; per-message support comes
     * from each context.
     */
    public static final List resolveActions(ArrayList selection, boolean supportsSignedActions) {
        boolean canCopy;
        boolean canReact;
        if (selection.isEmpty()) {
            // An empty selection gets no actions at all, not even DELETE.
            return EmptyLists.INSTANCE;
        }
        // Copy-style actions need every selected message to be intact.
        if (!selection.isEmpty()) {
            Iterator it = selection.iterator();
            while (true) {
                if (!it.hasNext()) {
                    canCopy = true;
                    break;
                }
                if (((SelectedMessageActionContext) it.next()).deletedForEveryone) {
                    canCopy = false;
                    break;
                }
            }
        } else {
            canCopy = true;
        }
        // Signed actions also need every selected message to support them.
        if (!selection.isEmpty()) {
            Iterator it2 = selection.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    canReact = true;
                    break;
                }
                SelectedMessageActionContext selectedMessageActionContext = (SelectedMessageActionContext) it2.next();
                if (selectedMessageActionContext.deletedForEveryone || !selectedMessageActionContext.supportsSignedActions) {
                    canReact = false;
                    break;
                }
            }
        } else {
            canReact = true;
        }
        // singleOrNull yields the context only when exactly one message is selected; with two or
        // more it is null, so REPLY, EDIT and DETAILS drop out.
        SelectedMessageActionContext singleSelection = (SelectedMessageActionContext) CollectionUtils.singleOrNull(selection);
        ListBuilder actions = ListUtils.newListBuilder();
        // canReact implies canCopy, because its check includes the deletion check plus per-message
        // signed support.
        if (canReact) {
            actions.add(MessageActionId.REACTION);
        }
        if (canCopy) {
            actions.add(MessageActionId.COPY);
        }
        if (singleSelection != null && !singleSelection.deletedForEveryone) {
            actions.add(MessageActionId.REPLY);
        }
        // EDIT additionally needs the single message to be outgoing and to support signed actions.
        if (singleSelection != null && !singleSelection.deletedForEveryone && singleSelection.outgoing && singleSelection.supportsSignedActions) {
            actions.add(MessageActionId.EDIT);
        }
        if (canReact) {
            actions.add(MessageActionId.PIN);
        }
        if (canCopy && supportsSignedActions) {
            actions.add(MessageActionId.FORWARD);
        }
        if (canCopy) {
            actions.add(MessageActionId.SHARE);
        }
        if (singleSelection != null) {
            actions.add(MessageActionId.DETAILS);
        }
        // Example: two messages, one deleted for everyone, leave canCopy and canReact false and no
        // single selection, so the result is [DELETE]. One intact outgoing message with signed
        // support and the argument true gets all nine actions.
        actions.add(MessageActionId.DELETE);
        return ListUtils.buildList(actions);
    }

    /**
     * Records are keyed by messageKey(), and the map keeps first-seen key order until the final
     * sort. A later duplicate is merged against the already merged record, so three records for
     * one key fold left to right into one.
     */
    public static final List mergeDeliveries(ArrayList records) {
        ChatMessageRecord newer;
        if (records.isEmpty()) {
            return EmptyLists.INSTANCE;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(records.size());
        Iterator it = records.iterator();
        while (it.hasNext()) {
            ChatMessageRecord chatMessageRecord = (ChatMessageRecord) it.next();
            String key = chatMessageRecord.messageKey();
            ChatMessageRecord existing = (ChatMessageRecord) linkedHashMap.get(key);
            if (existing != null) {
                // The newer record wins; missing values are taken from the older one.
                if (chatMessageRecord.timestampMs >= existing.timestampMs) {
                    // On a timestamp tie the incoming record counts as newer, because the
                    // comparison is >=.
                    newer = chatMessageRecord;
                } else {
                    newer = existing;
                }
                ChatMessageRecord older = newer == chatMessageRecord ? existing : chatMessageRecord;
                // The delivery state follows arrival order, not timestamp order: the stored
                // record's state goes first and the incoming one's second, even when the incoming
                // record is older.
                DeliveryState nextState = DeliveryTransitions.nextState(existing.deliveryState, chatMessageRecord.deliveryState);
                boolean deleted = true;
                // Deletion is sticky: if either record is deleted for everyone, the merged record
                // is too, and its text becomes "".
                if (!existing.deletedForEveryone && !chatMessageRecord.deletedForEveryone) {
                    deleted = false;
                }
                DeliveryRouteClass deliveryRouteClass = newer.routeClass;
                DeliveryRouteClass mergedRouteClass = DeliveryRouteClass.UNKNOWN;
                // An UNKNOWN route class in the newer record falls back to the older record's
                // class, which may itself be UNKNOWN.
                if (deliveryRouteClass == mergedRouteClass) {
                    mergedRouteClass = older.routeClass;
                } else {
                    mergedRouteClass = deliveryRouteClass;
                }
                // Example: a stored record at t=100 with replyToMessageId "r" and an incoming one
                // at t=200 with null make the incoming record newer, yet the merged reply id is
                // "r".
                String replyToMessageId = newer.replyToMessageId;
                if (replyToMessageId == null) {
                    replyToMessageId = older.replyToMessageId;
                }
                String threadRootMessageId = newer.threadRootMessageId;
                if (threadRootMessageId == null) {
                    threadRootMessageId = older.threadRootMessageId;
                }
                String attachmentDisplayName = newer.attachmentDisplayName;
                if (attachmentDisplayName == null) {
                    attachmentDisplayName = older.attachmentDisplayName;
                }
                String routeDetail = newer.routeDetail;
                if (routeDetail == null) {
                    routeDetail = older.routeDetail;
                }
                Long expiresAtMillis = newer.expiresAtMillis;
                if (expiresAtMillis == null) {
                    expiresAtMillis = older.expiresAtMillis;
                }
                String contentPolicyName = newer.contentPolicyName;
                if (contentPolicyName == null) {
                    contentPolicyName = older.contentPolicyName;
                }
                // edited is true if either record was edited.
                chatMessageRecord = ChatMessageRecord.copyWith(newer, deleted ? "" : newer.text, replyToMessageId, threadRootMessageId, attachmentDisplayName, newer.edited || older.edited, nextState, mergedRouteClass, routeDetail, deleted, expiresAtMillis, contentPolicyName, 539);
            }
            linkedHashMap.put(key, chatMessageRecord);
        }
        return CollectionUtils.sortedWith(linkedHashMap.values(), new AnswerTimeoutContinuation(new MultiKeyComparator(2), 12));
    }

    /**
     * Records whose conversationKey differs only in case share a group, e.g. "Alice" and "ALICE"
     * both land in "alice". Each group is sorted before capping, so the 5000 kept are the first in
     * comparator order. The concatenation is then sorted once more, so groups interleave in the
     * final list.
     */
    public static final List mergeByLowercaseKey(List list) {
        AnswerTimeoutContinuation answerTimeoutContinuation = new AnswerTimeoutContinuation(new MultiKeyComparator(3), 13);
        LinkedHashMap groups = new LinkedHashMap();
        Iterator records = list.iterator();
        while (records.hasNext()) {
            Object record = records.next();
            // Locale.ROOT keeps the case folding independent of the device locale.
            String key = ((ChatMessageRecord) record).conversationKey.toLowerCase(Locale.ROOT);
            Object group = groups.get(key);
            if (group == null) {
                group = new ArrayList();
                groups.put(key, group);
            }
            ((List) group).add(record);
        }
        Iterable iterable = (Iterable) groups.values();
        ArrayList arrayList = new ArrayList();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            // Each group keeps at most its first 5000 records after sorting.
            ListAppender.addAll(CollectionUtils.take(5000, CollectionUtils.sortedWith((Iterable) it.next(), answerTimeoutContinuation)), arrayList);
        }
        // An empty input list gives an empty sorted list.
        return CollectionUtils.sortedWith(arrayList, answerTimeoutContinuation);
    }
}
