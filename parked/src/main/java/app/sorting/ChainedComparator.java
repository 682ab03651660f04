/*
 * Orders objects for sorting, with the rule chosen by caseIndex in one switch. In most cases a
 * delegate comparator decides first, and only when it returns 0 a case-specific field breaks the
 * tie, such as an id, a key, a hex string or a lowercased name, so elements the delegate sees as
 * equal still get a fixed order. The other cases compute the order themselves from what the
 * delegate holds: recorded seen times, list entries addressed by index, how close an aspect ratio
 * is to a target, membership in a set, formatted byte records, or keys produced by a mapper. An
 * instance holds only two final fields and can be reused across sorts, but the delegate's runtime
 * type must match what its case casts it to.
 */
package app.sorting;

import app.browser.EntryComparator;
import app.browser.IndexedEntry;
import app.browser.SortEntry;
import app.chat.ChatMessage;
import app.chat.RankedValue;
import app.chat.ReactionStore;
import app.chat.ScheduledConversationMessage;
import app.chat.SortComparator;
import app.chat.StoredEvent;
import app.chat.action.ChatMessageRecord;
import app.renbero.delivery2.PeerEntry;
import app.renbero.help.ContactDirectoryDeviceCandidate;
import app.renbero.internal.Longs;
import app.renbero.lan.SeenKeyCache;
import app.renbero.sync.RecordComparator;
import app.renbero.ui.ChatItemKey;
import app.renbero.ui.ContactStatusComparator;
import app.renbero.ui.ItemMapper;
import app.renbero.ui.SortOrderComparator;
import app.circle.BrowserAuth;
import app.circle.CircleContent;
import app.circle.envelope.CircleDeliveryTarget;
import app.circle.envelope.CircleInvite;
import app.circle.envelope.SwitchMapper;

import ordering.StringComparator;
import entries.Entry;
import Preconditions.Intrinsics;
import tuples.PeerTriple;
import arrays.ByteArrays;
import dallavex.ByteRecord;

import android.util.Rational;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

public final class ChainedComparator implements Comparator {
    /**
     * Selects the branch that compare runs; any value outside 0 to 28 falls to the default branch,
     * which expects a SwitchMapper delegate.
     */
    public final int caseIndex;
    /**
     * Holds whatever the chosen case reads: a comparator for the tie-break cases, or a
     * SeenKeyCache, ArrayList, Rational, Set or SwitchMapper for the others. A mismatch with
     * caseIndex is not caught here and only shows up as a ClassCastException on the first compare
     * call.
     */
    public final Object delegate;

    public ChainedComparator(Object delegate, int caseIndex) {
        this.caseIndex = caseIndex;
        this.delegate = delegate;
    }

    /**
     * Stores the given comparator as the delegate, for cases that chain to an existing comparator.
     */
    public ChainedComparator(java.util.Comparator comparator, Object unused, int caseIndex) {
        this.caseIndex = caseIndex;
        this.delegate = comparator;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Each case casts both arguments to the element type it sorts, so a collection that mixes
        // element types fails with a ClassCastException during the sort.
        switch (this.caseIndex) {
            case 0: {
                CircleMemberMapper mapper = (CircleMemberMapper) this.delegate;
                // The mapper gives the primary order; the third component of each PeerTriple is
                // compared only when the mapper reports a tie.
                int missingOrder = mapper.compare(first, second);
                if (missingOrder == 0) {
                    missingOrder = Longs.compareValues(
                        (Comparable) ((PeerTriple) first).third,
                        (Comparable) ((PeerTriple) second).third
                    );
                }
                return missingOrder;
            }
            case 1: {
                String firstKey = (String) first;
                SeenKeyCache seenKeyCache = (SeenKeyCache) this.delegate;
                // A key with no recorded time gets null from the map and then Long.MIN_VALUE, the
                // lowest possible timestamp, so two unseen keys compare equal to each other.
                Long firstValue = (Long) seenKeyCache.seenTimes.get(firstKey);
                long firstTimestamp = firstValue != null ? firstValue.longValue() : Long.MIN_VALUE;
                String secondKey = (String) second;
                Long secondValue = (Long) seenKeyCache.seenTimes.get(secondKey);
                long secondTimestamp = secondValue != null ? secondValue.longValue() : Long.MIN_VALUE;
                return Longs.compareValues(firstTimestamp, secondTimestamp);
            }
            case 2: {
                int missingOrder = ((StringComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    // On a tie the raw strings are compared, so two strings the delegate treats as
                    // equal are still ordered by their own text.
                    missingOrder = Longs.compareValues((String) first, (String) second);
                }
                return missingOrder;
            }
            case 3: {
                // The sorted elements are numeric positions into the delegate list rather than
                // entries, so sorting them yields indices ordered by the sortValue of the entries
                // they point at; a position outside the list throws IndexOutOfBoundsException from
                // ArrayList.get.
                int firstIndex = ((Number) first).intValue();
                ArrayList list = (ArrayList) this.delegate;
                Entry firstEntry = (Entry) list.get(firstIndex);
                Entry secondEntry = (Entry) list.get(((Number) second).intValue());
                return Longs.compareValues(firstEntry.sortValue, secondEntry.sortValue);
            }
            case 4: {
                CircleMemberMapper mapper = (CircleMemberMapper) this.delegate;
                int missingOrder = mapper.compare(first, second);
                if (missingOrder == 0) {
                    // The Entry key breaks ties left by the mapper.
                    missingOrder = Longs.compareValues(((Entry) first).key, ((Entry) second).key);
                }
                return missingOrder;
            }
            case 5: {
                EntryComparator entryComparator = (EntryComparator) this.delegate;
                int missingOrder = entryComparator.compare(first, second);
                if (missingOrder == 0) {
                    // The wrapped key value of each SortEntry breaks ties left by the
                    // EntryComparator.
                    missingOrder = Longs.compareValues(((SortEntry) first).key.value, ((SortEntry) second).key.value);
                }
                return missingOrder;
            }
            case 6: {
                EntryComparator entryComparator = (EntryComparator) this.delegate;
                int missingOrder = entryComparator.compare(first, second);
                if (missingOrder == 0) {
                    // The int index of each entry is boxed to Long before it is compared as the
                    // tie-break.
                    missingOrder = Longs.compareValues(
                        Long.valueOf(((IndexedEntry) first).index),
                        Long.valueOf(((IndexedEntry) second).index)
                    );
                }
                return missingOrder;
            }
            case 7: {
                // Here the delegate is another ChainedComparator, so one of this class's own cases
                // gives the primary order and this case adds the key tie-break; comparators can be
                // nested this way to any depth.
                ChainedComparator entryComparator = (ChainedComparator) this.delegate;
                int missingOrder = entryComparator.compare(first, second);
                if (missingOrder == 0) {
                    missingOrder = Longs.compareValues(((IndexedEntry) first).key.value, ((IndexedEntry) second).key.value);
                }
                return missingOrder;
            }
            case 8: {
                EntryComparator entryComparator = (EntryComparator) this.delegate;
                int missingOrder = entryComparator.compare(first, second);
                if (missingOrder == 0) {
                    missingOrder = Longs.compareValues(((IndexedEntry) first).key.value, ((IndexedEntry) second).key.value);
                }
                return missingOrder;
            }
            case 9: {
                Rational firstRatio = (Rational) first;
                Rational secondRatio = (Rational) second;
                Rational targetRatio = (Rational) this.delegate;
                float firstScore;
                {
                    float aspectRatio = firstRatio.floatValue();
                    float target = targetRatio.floatValue();
                    // The score is the smaller of the two ratios divided by the larger, so for
                    // positive ratios it lies in (0, 1] and reaches 1 only on an exact match.
                    // Example: with a target of 16/9 ≈ 1.778, a 4/3 ratio ≈ 1.333 scores 1.333 /
                    // 1.778 = 0.75, while 16/9 itself scores 1.0.
                    firstScore = aspectRatio > target ? target / aspectRatio : aspectRatio / target;
                }
                float secondScore;
                {
                    float aspectRatio = secondRatio.floatValue();
                    float target = targetRatio.floatValue();
                    secondScore = aspectRatio > target ? target / aspectRatio : aspectRatio / target;
                }
                // The scores are passed in swapped order so the higher score sorts first; in the
                // example the 16/9 ratio is placed before 4/3.
                return Float.compare(secondScore, firstScore);
            }
            case 10: {
                int missingOrder = ((CircleMemberMapper) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    String firstId = ((ContactDirectoryDeviceCandidate) first).id;
                    // Lowercasing with Locale.ROOT keeps the result independent of the device
                    // language, so the same ids order the same way under every default locale.
                    Locale locale = Locale.ROOT;
                    String firstLower = firstId.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(firstLower, "toLowerCase(...)");
                    String secondLower = ((ContactDirectoryDeviceCandidate) second).id.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(secondLower, "toLowerCase(...)");
                    missingOrder = Longs.compareValues(firstLower, secondLower);
                }
                return missingOrder;
            }
            case 11: {
                ByteRecord firstRecord = (ByteRecord) first;
                // No delegate is used here; each record's data and tag are formatted into a string
                // by BrowserAuth.format and the two strings are compared, so the order follows
                // that formatted text.
                String lower = BrowserAuth.format(
                    firstRecord.data,
                    firstRecord.tag
                );
                ByteRecord secondRecord = (ByteRecord) second;
                String secondLower = BrowserAuth.format(
                    secondRecord.data,
                    secondRecord.tag
                );
                return Longs.compareValues(lower, secondLower);
            }
            case 12: {
                int missingOrder = ((SortComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    // The payload bytes are decoded as UTF-8 text before the tie-break, so ties
                    // are resolved by the decoded content rather than by the bytes.
                    String firstContent = ReactionStore.decodeUtf8(
                        ((StoredEvent) first).event.payload
                    );
                    String secondContent = ReactionStore.decodeUtf8(
                        ((StoredEvent) second).event.payload
                    );
                    missingOrder = Longs.compareValues(firstContent, secondContent);
                }
                return missingOrder;
            }
            case 13: {
                int missingOrder = ((SortComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    // dedupKey is called on both records only when the delegate reports a tie.
                    missingOrder = Longs.compareValues(
                        ((ChatMessageRecord) first).dedupKey(),
                        ((ChatMessageRecord) second).dedupKey()
                    );
                }
                return missingOrder;
            }
            case 14: {
                int missingOrder = ((SortComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    // The message id hex string gives a fixed order between messages the
                    // SortComparator ranks equally.
                    missingOrder = Longs.compareValues(
                        ((ScheduledConversationMessage) first).messageIdHex,
                        ((ScheduledConversationMessage) second).messageIdHex
                    );
                }
                return missingOrder;
            }
            case 15: {
                int missingOrder = ((SortComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    // Same message id tie-break as the case above, applied after this instance's
                    // own SortComparator.
                    missingOrder = Longs.compareValues(
                        ((ScheduledConversationMessage) first).messageIdHex,
                        ((ScheduledConversationMessage) second).messageIdHex
                    );
                }
                return missingOrder;
            }
            case 16: {
                int missingOrder = ((SortComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    missingOrder = Longs.compareValues(
                        ((ScheduledConversationMessage) first).messageIdHex,
                        ((ScheduledConversationMessage) second).messageIdHex
                    );
                }
                return missingOrder;
            }
            case 17: {
                int missingOrder = ((SortComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    // The value of each RankedValue breaks ties left by the delegate.
                    missingOrder = Longs.compareValues(((RankedValue) first).value, ((RankedValue) second).value);
                }
                return missingOrder;
            }
            case 18: {
                int missingOrder = ((SortComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    missingOrder = Longs.compareValues(((RankedValue) first).value, ((RankedValue) second).value);
                }
                return missingOrder;
            }
            case 19: {
                int missingOrder = ((SortOrderComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    // The key returned by getKey breaks ties left by the SortOrderComparator.
                    missingOrder = Longs.compareValues(
                        ((ChatItemKey) first).getKey(),
                        ((ChatItemKey) second).getKey()
                    );
                }
                return missingOrder;
            }
            case 20: {
                String secondKey = (String) second;
                Locale locale = Locale.ROOT;
                // Only the lowercased form is looked up, so the set must hold lowercase strings:
                // "Ab" matches an entry "ab", but an entry "AB" never matches anything.
                String secondLower = secondKey.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(secondLower, "toLowerCase(...)");
                Set set = (Set) this.delegate;
                Boolean secondInSet = set.contains(secondLower);
                String firstKey = (String) first;
                String firstLower = firstKey.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(firstLower, "toLowerCase(...)");
                // The second argument's membership is passed first, which reverses the order the
                // two flags would get if passed in argument order; for example compare("Ab", "x")
                // with the set {"ab"} passes (false, true).
                return Longs.compareValues(secondInSet, set.contains(firstLower));
            }
            case 21: {
                int missingOrder = ((ContactStatusComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    String firstName = ((PeerEntry) first).peer.name();
                    // A peer with no name is treated as the empty string, so it can be lowercased
                    // and compared without a NullPointerException.
                    if (firstName == null) firstName = "";
                    Locale locale = Locale.ROOT;
                    String firstLower = firstName.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(firstLower, "toLowerCase(...)");
                    String secondName = ((PeerEntry) second).peer.name();
                    if (secondName == null) secondName = "";
                    String secondLower = secondName.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(secondLower, "toLowerCase(...)");
                    missingOrder = Longs.compareValues(firstLower, secondLower);
                }
                return missingOrder;
            }
            case 22: {
                int missingOrder = ((ChainedComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    // The peer id breaks ties left by the nested ChainedComparator.
                    missingOrder = Longs.compareValues(
                        ((PeerEntry) first).peer.id,
                        ((PeerEntry) second).peer.id
                    );
                }
                return missingOrder;
            }
            case 23: {
                CircleMemberMapper mapper = (CircleMemberMapper) this.delegate;
                int missingOrder = mapper.compare(first, second);
                if (missingOrder == 0) {
                    // The message id breaks ties left by the mapper.
                    missingOrder = Longs.compareValues(((ChatMessage) first).id, ((ChatMessage) second).id);
                }
                return missingOrder;
            }
            case 24: {
                RecordComparator recordComparator = (RecordComparator) this.delegate;
                int missingOrder = recordComparator.compare(first, second);
                if (missingOrder == 0) {
                    // dedupKey breaks ties left by the RecordComparator, the same tie-break used
                    // with a SortComparator above.
                    missingOrder = Longs.compareValues(
                        ((ChatMessageRecord) first).dedupKey(),
                        ((ChatMessageRecord) second).dedupKey()
                    );
                }
                return missingOrder;
            }
            case 25: {
                CircleMemberMapper mapper = (CircleMemberMapper) this.delegate;
                int missingOrder = mapper.compare(first, second);
                if (missingOrder == 0) {
                    // The invite id breaks ties left by the mapper.
                    missingOrder = Longs.compareValues(((CircleInvite) first).id, ((CircleInvite) second).id);
                }
                return missingOrder;
            }
            case 26: {
                CircleMemberMapper mapper = (CircleMemberMapper) this.delegate;
                int missingOrder = mapper.compare(first, second);
                if (missingOrder == 0) {
                    byte[] firstAuthorPublicKey = ((CircleContent) first).author.publicKey();
                    byte[] secondAuthorPublicKey = ((CircleContent) second).author.publicKey();
                    // Each author public key is turned into a string by ByteArrays.joinToString
                    // with an ItemMapper(20), so the tie-break follows those strings rather than
                    // the raw bytes, and two new mappers are created on every tie.
                    missingOrder = Longs.compareValues(
                        ByteArrays.joinToString(firstAuthorPublicKey, new ItemMapper(20)),
                        ByteArrays.joinToString(secondAuthorPublicKey, new ItemMapper(20))
                    );
                }
                return missingOrder;
            }
            case 27: {
                CircleMemberMapper mapper = (CircleMemberMapper) this.delegate;
                int missingOrder = mapper.compare(first, second);
                if (missingOrder == 0) {
                    // objectIdHex breaks ties left by the mapper.
                    missingOrder = Longs.compareValues(
                        ((CircleDeliveryTarget) first).objectIdHex,
                        ((CircleDeliveryTarget) second).objectIdHex
                    );
                }
                return missingOrder;
            }
            case 28: {
                int missingOrder = ((ChainedComparator) this.delegate).compare(first, second);
                if (missingOrder == 0) {
                    // peerHex breaks ties left by the nested ChainedComparator, so a delivery
                    // target can be ordered by another case first and then by peer.
                    missingOrder = Longs.compareValues(
                        ((CircleDeliveryTarget) first).peerHex,
                        ((CircleDeliveryTarget) second).peerHex
                    );
                }
                return missingOrder;
            }
            default: {
                SwitchMapper mapper = (SwitchMapper) this.delegate;
                // The mapper turns each element into a Comparable key, and the second element's
                // key is passed first, which reverses the order those keys would get if passed in
                // argument order.
                Comparable secondKey = (Comparable) mapper.map(second);
                Comparable firstKey = (Comparable) mapper.map(first);
                return Longs.compareValues(secondKey, firstKey);
            }
        }
    }
}
