/*
 * Holds four collections as given, without copying them, and defines equality, hashing and
 * toString over all four. copy builds a new snapshot from replacement values, and a bit mask
 * chooses which fields keep the existing snapshot's value instead. Since nothing is copied,
 * changing a passed-in collection afterwards also changes what equals and hashCode see.
 */
package app.chat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;

/** Whole-device chat state: pinned peers, bookmarks, unread anchors and tags. */
public final class Snapshot {
    public final Set pinnedPeers;
    public final Map bookmarks;
    public final Map unreadAnchors;
    public final Map tags;

    public Snapshot(
        final Set pinnedPeers,
        final Map bookmarks,
        final Map unreadAnchors,
        final Map tags
    ) {
        this.pinnedPeers = pinnedPeers;
        this.bookmarks = bookmarks;
        this.unreadAnchors = unreadAnchors;
        this.tags = tags;
    }

    /**
     * Uses the empty collections from Collections for all four fields.
     */
    public Snapshot() {
        this(
            Collections.emptySet(),
            Collections.emptyMap(),
            Collections.emptyMap(),
            Collections.emptyMap()
        );
    }

    /** Each set bit of {@code mask} keeps the snapshot's own value instead of the argument. */
    public static Snapshot copy(
        final Snapshot snapshot,
        final SortedSet pinnedPeers,
        final LinkedHashMap bookmarks,
        final TreeMap unreadAnchors,
        final TreeMap tags,
        final int mask
    ) {
        Set nextPinnedPeers = pinnedPeers;
        Map nextBookmarks = bookmarks;
        Map nextUnreadAnchors = unreadAnchors;
        Map nextTags = tags;
        // The bits are 1 for pinnedPeers, 2 for bookmarks, 4 for unreadAnchors and 8 for tags. For
        // example, mask 5 keeps the old pinned peers and unread anchors and takes the new
        // bookmarks and tags.
        if ((mask & 1) != 0) {
            nextPinnedPeers = snapshot.pinnedPeers;
        }
        if ((mask & 2) != 0) {
            nextBookmarks = snapshot.bookmarks;
        }
        if ((mask & 4) != 0) {
            nextUnreadAnchors = snapshot.unreadAnchors;
        }
        if ((mask & 8) != 0) {
            nextTags = snapshot.tags;
        }
        return new Snapshot(nextPinnedPeers, nextBookmarks, nextUnreadAnchors, nextTags);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Snapshot)) {
            return false;
        }
        final Snapshot other = (Snapshot) o;
        if (!Objects.equals(pinnedPeers, other.pinnedPeers)) {
            return false;
        }
        if (!Objects.equals(bookmarks, other.bookmarks)) {
            return false;
        }
        if (!Objects.equals(unreadAnchors, other.unreadAnchors)) {
            return false;
        }
        return Objects.equals(tags, other.tags);
    }

    @Override
    public final int hashCode() {
        // Folds the field hashes in field order with multiplier 31. It calls hashCode on each
        // field directly, so all four must be non-null, while equals compares them through
        // Objects.equals.
        int result = pinnedPeers.hashCode() * 31;
        result = (bookmarks.hashCode() + result) * 31;
        result = (unreadAnchors.hashCode() + result) * 31;
        return tags.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Snapshot(pinnedPeers=" + pinnedPeers + ", bookmarks=" + bookmarks + ", unreadAnchors=" + unreadAnchors + ", tags=" + tags + ")";
    }
}
