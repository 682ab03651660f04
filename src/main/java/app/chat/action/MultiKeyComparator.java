/*
 * Holds five orderings in one Comparator class, chosen by sortKey, which is fixed when the
 * comparator is built.
 */
package app.chat.action;

import app.renbero.internal.Longs;

import java.util.Comparator;
import java.util.Map;

public final class MultiKeyComparator implements Comparator {
    /**
     * Selects the ordering: 0 for map entries by String key, 1 for search items with the arguments
     * swapped, 2 and 3 for message records by timestamp, and any other value for timeline items by
     * timestamp.
     */
    public final int sortKey;

    public MultiKeyComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    public final int compare(Object obj2, Object obj3) {
        switch(this.sortKey){
            case 0:
                Map.Entry entry1 = (Map.Entry) obj2;
                Map.Entry entry2 = (Map.Entry) obj3;
                // Both keys are cast to String, so the entries must have String keys.
                return Longs.compare((String)entry1.getKey(), (String)entry2.getKey());
            case 1:
                LocalConversationSearchItem item1 = (LocalConversationSearchItem)obj2;
                LocalConversationSearchItem item2 = (LocalConversationSearchItem)obj3;
                // The arguments are swapped compared with the other cases, so search items come
                // out in the opposite timestamp order.
                return Longs.compare(item2.timestampMs, item1.timestampMs);
            case 2:
                ChatMessageRecord chatMessageRecord1 = (ChatMessageRecord)obj2;
                ChatMessageRecord chatMessageRecord2 = (ChatMessageRecord)obj3;
                // Cases 2 and 3 give the same ordering by message timestamp.
                return Longs.compare(chatMessageRecord1.timestampMs, chatMessageRecord2.timestampMs);
            case 3:
                ChatMessageRecord record1 = (ChatMessageRecord)obj2;
                ChatMessageRecord record2 = (ChatMessageRecord)obj3;
                return Longs.compare(record1.timestampMs, record2.timestampMs);
            default:
                // Any other sortKey casts both arguments to TimelineItem and throws
                // ClassCastException for other types.
                return Longs.compare(((TimelineItem)obj2).timestampMs, ((TimelineItem)obj3).timestampMs);
        }
    }
}
