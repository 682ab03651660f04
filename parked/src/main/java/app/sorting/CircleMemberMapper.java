/*
 * One Comparator class serves many sort orders: the int kind picks a case in compare, and that
 * case casts both arguments to the type it expects and compares one field or derived key. Cases
 * that pass other before o to compareValues sort in descending order, as kinds 1, 5, 10, 11, 18,
 * 19, 24, 28 and the default do. The remaining compareValues cases sort ascending, and kind 9 uses
 * its own rules. Any kind outside 0 to 28 falls to the default, which orders PeerRecord by
 * connected.
 */
package app.sorting;

import app.circle.CircleContent;
import app.circle.CircleManifest;
import app.circle.DeviceKeys;

import app.chat.ChatMessage;

import app.renbero.dedup.CachedPublicPacket;
import app.renbero.dedup.TrustRequestRecord;

import app.renbero.help.ContactDirectoryDeviceCandidate;

import internal.CompareUtils;

import layout.RecyclerEntry;

import ranking.RankedItem;

import scoring.ScoredValue;

import media.TranscriptDocument;

import app.renbero.ui.ItemMapper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import windowing.ByteArrays;

import app.circle.envelope.CircleDeliveryTarget;
import app.circle.envelope.CircleInvite;
import app.circle.envelope.IncomingFileDeliverySummary;
import app.circle.envelope.CircleInviteService;
import app.circle.envelope.CircleGroupFileDeliverySummary;

import app.renbero.lan2.ContactEntry;
import lan.LanSession;

import tuples.PeerTriple;

import app.renbero.delivery2.ChatCore;
import app.renbero.delivery2.PeerKeyPair;
import peers.PeerRecord;

// Orders items by the comparison selected through kind.
public final class CircleMemberMapper implements Comparator {
   /**
    * Selects the case in compare; it must match the element type being sorted, or the casts there
    * throw ClassCastException.
    */
   public final int kind;

   public CircleMemberMapper(final int kind) {
      this.kind = kind;
   }

   /**
    * The service argument only picks this overload; the comparator always uses kind 17, the
    * device-key order.
    */
   public CircleMemberMapper(final CircleInviteService service) {
      this.kind = 17;
   }

   public int compare(final Object o, final Object other) {
      switch (this.kind) {
         case 0:
            // Orders PeerTriple by rank, the value PersonActionMatcher derives from route state,
            // so lower ranks come first.
            return CompareUtils.compareValues((Comparable)((PeerTriple)o).rank, (Comparable)((PeerTriple)other).rank);
         case 1:
            // Sorts map entries by their ScoredValue score, highest score first.
            return CompareUtils.compareValues(((ScoredValue)((Map.Entry)other).getValue()).score, ((ScoredValue)((Map.Entry)o).getValue()).score);
         case 2:
            return CompareUtils.compareValues(((RankedItem)o).rank, ((RankedItem)other).rank);
         case 3:
            return CompareUtils.compareValues((String)((Map.Entry)o).getKey(), (String)((Map.Entry)other).getKey());
         case 4: {
            final Map.Entry entry = (Map.Entry)o;
            final Map.Entry otherEntry = (Map.Entry)other;
            // Only the entries are checked; keys must be non-null Comparables of one type for
            // compareTo to succeed.
            Objects.requireNonNull(entry);
            Objects.requireNonNull(otherEntry);
            Comparable key = (Comparable)entry.getKey();
            Comparable otherKey = (Comparable)otherEntry.getKey();
            return key.compareTo(otherKey);
         }
         case 5:
            return CompareUtils.compareValues(((ContactDirectoryDeviceCandidate)other).connectedNow, ((ContactDirectoryDeviceCandidate)o).connectedNow);
         case 6:
            return CompareUtils.compareValues(((CachedPublicPacket)o).timestampMs, ((CachedPublicPacket)other).timestampMs);
         case 7:
            // Sorts trust request entries by the request's creation time, oldest first.
            return CompareUtils.compareValues(((TrustRequestRecord)((Map.Entry)o).getValue()).request.createdAtMs, ((TrustRequestRecord)((Map.Entry)other).getValue()).request.createdAtMs);
         case 8:
            return CompareUtils.compareValues(((TrustRequestRecord)((Map.Entry)o).getValue()).request.createdAtMs, ((TrustRequestRecord)((Map.Entry)other).getValue()).request.createdAtMs);
         case 9: {
            final RecyclerEntry first = (RecyclerEntry)o;
            final RecyclerEntry second = (RecyclerEntry)other;
            final RecyclerView view = first.view;
            // Entries with a view come first, then pinned ones, then higher priority, then lower index
            if ((view == null) != (second.view == null)) {
               return view == null ? 1 : -1;
            } else {
               final boolean pinned = first.pinned;
               if (pinned != second.pinned) {
                  return pinned ? -1 : 1;
               } else {
                  // Subtracting first from second puts higher priority first: priorities 5 and 2
                  // give 2 - 5 = -3, so the first entry sorts earlier; equal priorities fall back
                  // to ascending index.
                  final int byPriority = second.priority - first.priority;
                  return byPriority != 0 ? byPriority : first.index - second.index;
               }
            }
         }
         case 10:
            // Newest chat message first, by descending timestamp.
            return CompareUtils.compareValues(((ChatMessage)other).timestampMs, ((ChatMessage)o).timestampMs);
         case 11:
            return CompareUtils.compareValues(((CircleInvite)other).createdAtMs, ((CircleInvite)o).createdAtMs);
         case 12:
            // Circle contents in ascending sequence order.
            return CompareUtils.compareValues(((CircleContent)o).sequence, ((CircleContent)other).sequence);
         case 13:
            return CompareUtils.compareValues(((CircleDeliveryTarget)o).peerHex, ((CircleDeliveryTarget)other).peerHex);
         case 14:
            return CompareUtils.compareValues(((CircleDeliveryTarget)o).peerHex, ((CircleDeliveryTarget)other).peerHex);
         case 15:
            return CompareUtils.compareValues(((CircleDeliveryTarget)o).kind, ((CircleDeliveryTarget)other).kind);
         case 16:
            return CompareUtils.compareValues(((CircleDeliveryTarget)o).peerHex, ((CircleDeliveryTarget)other).peerHex);
         case 17:
            // Both device noise keys go through the same ByteArrays.transform with ItemMapper(28),
            // and the transformed values are compared.
            return CompareUtils.compareValues(ByteArrays.transform(((DeviceKeys)o).deviceId.getNoiseKey(), new ItemMapper(28)), ByteArrays.transform(((DeviceKeys)other).deviceId.getNoiseKey(), new ItemMapper(28)));
         case 18:
            return CompareUtils.compareValues(((CircleGroupFileDeliverySummary)other).logicalFileIdHex, ((CircleGroupFileDeliverySummary)o).logicalFileIdHex);
         case 19:
            return CompareUtils.compareValues(((IncomingFileDeliverySummary)other).contentIdHex, ((IncomingFileDeliverySummary)o).contentIdHex);
         case 20:
            // Manifests by ascending epoch.
            return CompareUtils.compareValues(((CircleManifest)o).epoch, ((CircleManifest)other).epoch);
         case 21:
            // Natural ordering; o must implement Comparable and accept other as its argument.
            return ((Comparable)o).compareTo(other);
         case 22:
            // Lowercasing with Locale.ROOT makes the order case-insensitive and independent of the
            // device locale, so Bob and bob compare equal.
            return CompareUtils.compareValues(((ContactEntry)o).displayName.toLowerCase(Locale.ROOT), ((ContactEntry)other).displayName.toLowerCase(Locale.ROOT));
         case 23:
            return CompareUtils.compareValues(((LanSession)o).name.toLowerCase(Locale.ROOT), ((LanSession)other).name.toLowerCase(Locale.ROOT));
         case 24:
            return CompareUtils.compareValues(((TranscriptDocument)other).createdAtMs, ((TranscriptDocument)o).createdAtMs);
         case 25:
            // Orders key pairs by the key each one produces through toKey.
            return CompareUtils.compareValues(((PeerKeyPair)o).toKey(), ((PeerKeyPair)other).toKey());
         case 26:
            return CompareUtils.compareValues(((PeerKeyPair)o).toKey(), ((PeerKeyPair)other).toKey());
         case 27:
            return CompareUtils.compareValues(((PeerKeyPair)o).transport.kind, ((PeerKeyPair)other).transport.kind);
         case 28:
            // Most recently received first.
            return CompareUtils.compareValues(((ChatCore)other).receivedAtMs, ((ChatCore)o).receivedAtMs);
         default:
            return CompareUtils.compareValues(((PeerRecord)other).connected, ((PeerRecord)o).connected);
      }
   }
}
