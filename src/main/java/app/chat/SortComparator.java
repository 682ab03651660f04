/*
 * One Comparator class whose kind, fixed at construction, picks the sort key: event timestamps,
 * message or record timestamps, string map-entry keys, scheduled send times or ranks. Each kind
 * casts both arguments to one type and compares a single field through Longs.compareValues.
 * Passing elements of another type for a kind throws ClassCastException.
 */
package app.chat;

import app.chat.action.ChatMessageRecord;

import app.renbero.internal.Longs;

import java.util.Comparator;
import java.util.Map;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override // java.util.Comparator
    public final int compare(Object a, Object b) {
        // Several kinds share a key: 0 and 1 compare event timestamps, 3 and 4 record timestamps,
        // 6 to 8 send times, and 9 and 10 ranks. Kind 2 and any kind not listed compare
        // ChatMessage timestamps.
        switch (this.kind) {
            case 0:
                return Longs.compareValues(((StoredEvent) a).event.timestampMs, ((StoredEvent) b).event.timestampMs);
            case 1:
                return Longs.compareValues(((StoredEvent) a).event.timestampMs, ((StoredEvent) b).event.timestampMs);
            case 2:
                return Longs.compareValues(((ChatMessage) a).timestampMs, ((ChatMessage) b).timestampMs);
            case 3:
                return Longs.compareValues(((ChatMessageRecord) a).timestampMs, ((ChatMessageRecord) b).timestampMs);
            case 4:
                return Longs.compareValues(((ChatMessageRecord) a).timestampMs, ((ChatMessageRecord) b).timestampMs);
            case 5:
                // Kind 5 compares entries only by their String keys, so entries with equal keys
                // compare as equal whatever their values.
                return Longs.compareValues((String) ((Map.Entry) a).getKey(), (String) ((Map.Entry) b).getKey());
            case 6:
                return Longs.compareValues(((ScheduledConversationMessage) a).sendAtMs, ((ScheduledConversationMessage) b).sendAtMs);
            case 7:
                return Longs.compareValues(((ScheduledConversationMessage) a).sendAtMs, ((ScheduledConversationMessage) b).sendAtMs);
            case 8:
                return Longs.compareValues(((ScheduledConversationMessage) a).sendAtMs, ((ScheduledConversationMessage) b).sendAtMs);
            case 9:
                return Longs.compareValues(((RankedValue) a).rank, ((RankedValue) b).rank);
            case 10:
                return Longs.compareValues(((RankedValue) a).rank, ((RankedValue) b).rank);
            default:
                return Longs.compareValues(((ChatMessage) a).timestampMs, ((ChatMessage) b).timestampMs);
        }
    }
}
