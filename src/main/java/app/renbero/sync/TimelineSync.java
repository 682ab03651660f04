/*
 * Turns local chat message records and encoded chat actions into timeline sync items, chooses
 * which to upload, and builds encrypted, signed history events from them. toTimelineItems and
 * toActionItems keep only inputs that survive an encode/decode round trip, giving each item a key,
 * a short content signature and a 16-byte object id from a domain-tagged HMAC followed by SHA-256.
 * planSync merges both lists by key, skips items already published or pending in the engine state
 * and fills a size-limited batch; createEvent turns one item and a state into a pending event and
 * the next state.
 */
package app.renbero.sync;

import app.renbero.shared.delivery.DeliveryRouteClass;

import app.renbero.shared.delivery.DeliveryState;

import app.renbero.shared.sync.VaultSyncScope;

import app.chat.action.ChatAction;

import app.chat.action.ChatActionCodec;

import app.chat.action.ChatMessageRecord;

import app.chat.action.ChatWireCodec;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.collections.ByteArrays;

import kotlin.collections.CollectionsKt;

import kotlin.collections.EmptyList;


import kotlin.Result.Failure;

import app.account.crypto.AccountContextInfo;

import app.account.crypto.AccountCrypto;


import app.renbero.internal.ResultUtils;


import app.renbero.regex.Charsets;

import app.renbero.regex.StringUtils;

import kotlin.text.StringsKt;

import app.vault.wire.VaultCodec;

import app.vault.wire.VaultSyncEvent;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class TimelineSync {
   /**
    * Fixed input hashed with each domain string to derive the per-domain prefix; changing it
    * changes every object id derived below.
    */
   public static final byte[] zeroSalt = new byte[]{(byte)0};

   /**
    * Builds one encrypted, signed history event from an item without modifying state; the returned
    * BuiltEvent carries the pending event and a new state, and reusing the old state for the next
    * event would repeat its author sequence and hybrid-time floor.
    */
   public static final BuiltEvent createEvent(String accountId, byte[] scopeKey, byte[] deviceSigningPublicKey, TimelineSyncEngineState state, TimelineSyncItem item, byte[] eventId, long clockReading, kotlin.jvm.functions.Function1<byte[], byte[]> signer) {
      Intrinsics.checkNotNullParameter(accountId, "accountId");
      Intrinsics.checkNotNullParameter(scopeKey, "scopeKey");
      Intrinsics.checkNotNullParameter(deviceSigningPublicKey, "deviceSigningPublicKey");
      Intrinsics.checkNotNullParameter(state, "state");
      Intrinsics.checkNotNullParameter(item, "item");
      Intrinsics.checkNotNullParameter(eventId, "eventId");
      // Checks run in this order: signing key 32 bytes, event id 16, object id 16, then a
      // non-negative clock and an operation of 1 or 2, each failing with IllegalArgumentException.
      if (deviceSigningPublicKey.length != 32) {
         throw new IllegalArgumentException("invalid device signing key");
      } else if (eventId.length != 16) {
         throw new IllegalArgumentException("invalid event id");
      } else {
         byte[] objectId = item.objectId;
         if (objectId.length != 16) {
            throw new IllegalArgumentException("invalid object id");
         } else if (clockReading < 0L) {
            throw new IllegalArgumentException("invalid clock reading");
         } else {
            int op = item.operation;
            if (op != 1 && op != 2) {
               throw new IllegalArgumentException("unsupported timeline operation");
            } else {
               // Hybrid time always moves past the last one: with clockReading 1000 and
               // lastHybridTime 1500 it becomes 1501, with clockReading 2000 it stays 2000.
               long hybridTime = Math.max(clockReading, state.lastHybridTime + 1L);
               byte[] vaultId = VaultSyncCodec.deriveVaultKey(accountId);
               VaultSyncScope scope = VaultSyncScope.HISTORY;
               EmptyList parents = EmptyList.INSTANCE;
               byte[] payload = item.payload;
               VaultSyncEvent event = new VaultSyncEvent(vaultId, scope, state.epoch, eventId, deviceSigningPublicKey, state.nextAuthorSequence, hybridTime, op, objectId, parents, payload);
               byte[] plaintext = VaultCodec.encodeEvent(event);
               String eventId64 = VaultSyncCodec.encodeBase64Url(eventId);
               // The ciphertext is bound to the account id, the fixed value 3, the epoch and the
               // event id through encryptEvent's arguments, and the hash of that ciphertext goes
               // into the signed info.
               byte[] ciphertext = AccountCrypto.encryptEvent(scopeKey, plaintext, accountId, 3, state.epoch, eventId64);
               String cipherHash = VaultSyncCodec.encodeBase64Url(sha256(ciphertext));
               String deviceKey64 = VaultSyncCodec.encodeBase64Url(deviceSigningPublicKey);
               // The signed info takes the raw clockReading, not hybridTime, and the pending event
               // stores clockReading as well.
               byte[] signatureInfo = AccountContextInfo.buildSyncEventInfo(3, state.epoch, state.nextAuthorSequence, clockReading, accountId, deviceKey64, eventId64, cipherHash);
               String ciphertext64 = VaultSyncCodec.encodeBase64Url(ciphertext);
               String signature = VaultSyncCodec.encodeBase64Url((byte[])signer.invoke(signatureInfo));
               String objectId64 = VaultSyncCodec.encodeBase64Url(objectId);
               String payload64 = VaultSyncCodec.encodeBase64Url(payload);
               TimelineSyncPendingEvent pending = new TimelineSyncPendingEvent(eventId64, state.epoch, state.nextAuthorSequence, cipherHash, ciphertext64, signature, clockReading, item.key, item.signature, item.operation, objectId64, payload64);
               long nextSequence = state.nextAuthorSequence;
               // The next state advances the author sequence by one, takes hybridTime and appends
               // this pending event to a new pending list.
               TimelineSyncEngineState nextState = TimelineSyncEngineState.copy$default(state, nextSequence + 1L, hybridTime, null, CollectionsKt.plus((java.util.Collection) state.pending, pending), 9);
               return new BuiltEvent(pending, nextState);
            }
         }
      }
   }

   /**
    * Action items come first and timeline items after, so within a key the later item wins; keys
    * start with a: or m:, so the two kinds never replace each other.
    */
   public static final TimelineSyncPlan planSync(List records, List actions, TimelineSyncEngineState state, long nowMs) {
      Intrinsics.checkNotNullParameter(records, "records");
      Intrinsics.checkNotNullParameter(actions, "actions");
      Intrinsics.checkNotNullParameter(state, "state");
      LinkedHashMap itemsByKey = new LinkedHashMap<>();
      ArrayList timelineItems = toTimelineItems(records, nowMs);
      List allItems = CollectionsKt.plus(toActionItems(actions), timelineItems);
      int allSize = allItems.size();
      int changedIndex = 0;
      int allIndex = 0;

      // later items replace earlier ones with the same key
      while (allIndex < allSize) {
         Object element = allItems.get(allIndex);
         allIndex++;
         TimelineSyncItem item = (TimelineSyncItem)element;
         itemsByKey.put(item.key, item);
      }

      Iterable pendingEvents = state.pending;
      ArrayList pendingKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pendingEvents, 10));
      for (TimelineSyncPendingEvent pendingEvent : (Iterable<TimelineSyncPendingEvent>)pendingEvents) {
         // Pending entries are written as key=itemSignature, the same form checked below, so a
         // pending event only suppresses the exact content it was built from.
         pendingKeys.add(new StringBuilder(pendingEvent.key).append("=").append(pendingEvent.itemSignature).toString());
      }

      HashSet pendingSet = CollectionsKt.toHashSet(pendingKeys);
      ArrayList changed = new ArrayList<>();
      Collection values = itemsByKey.values();
      Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
      int unchanged = 0;

      // items already published or pending with the same signature are skipped
      for (TimelineSyncItem item : (Collection<TimelineSyncItem>)values) {
         String key = item.key;
         Object published = state.published.get(key);
         String signature = item.signature;
         // An item counts as changed only if its signature differs from the published one and no
         // pending event has the same key and signature; a key missing from published reads as
         // null, which never equals a signature.
         if (!Intrinsics.areEqual(published, signature) && !pendingSet.contains(item.key + "=" + signature)) {
            changed.add(item);
            continue;
         }

         unchanged++;
      }

      ArrayList batch = new ArrayList<>();
      int changedSize = changed.size();
      long batchBytes = 0L;

      // at most 200 items; each counts its payload plus 224 bytes against a 921600-byte budget
      while (changedIndex < changedSize) {
         Object element = changed.get(changedIndex);
         changedIndex++;
         TimelineSyncItem item = (TimelineSyncItem)element;
         if (batch.size() < 200) {
            long itemBytes = (long)item.payload.length + 224;
            // The first item is always admitted even past the byte budget; later items that do not
            // fit are skipped with continue, so smaller ones after them can still enter. Example:
            // payloads 500000, 500000 and 100000 cost 500224, 500224 and 100224; the second would
            // reach 1000448 and is skipped, the third brings the total to 600448.
            if (!batch.isEmpty() && batchBytes + itemBytes > 921600) {
               continue;
            }

            batch.add(item);
            batchBytes += itemBytes;
         }
      }

      // Changed items left out of the batch are not recorded, so they count as changed again on a
      // later call until state lists them as published or pending.
      return new TimelineSyncPlan(batch, itemsByKey.size(), unchanged);
   }

   /**
    * Keeps each encoded action of at most 32768 bytes that decodes and re-encodes to identical
    * bytes; any other input, including one whose encoder throws, is dropped without an error.
    */
   public static final ArrayList toActionItems(List actions) {
      Intrinsics.checkNotNullParameter(actions, "actions");
      ArrayList items = new ArrayList<>();

      for (byte[] encoded : (List<byte[]>)actions) {
         Intrinsics.checkNotNullParameter(encoded, "encoded");
         int length = encoded.length;
         TimelineSyncItem item = null;
         if (length <= 32768) {
            ChatAction action = ChatActionCodec.decode(encoded);
            if (action != null) {
               Object reencoded;
               try {
                  reencoded = ChatActionCodec.encodeSigned(action);
               } catch (Throwable e) {
                  reencoded = ResultUtils.createFailure(e);
               }

               if (reencoded instanceof Failure) {
                  reencoded = null;
               }

               byte[] canonical = (byte[])reencoded;
               // only actions whose encoding round-trips unchanged are accepted
               if (canonical != null && Arrays.equals(canonical, encoded)) {
                  Charset utf8 = Charsets.UTF_8;
                  byte[] domain = "renbero-timeline-action-v1".getBytes(utf8);
                  Intrinsics.checkNotNullExpressionValue(domain, "getBytes(...)");
                  byte[] prefix = ByteArrays.hmacSha256(domain, zeroSalt);
                  int schemaVersion = VaultSyncCodec.SCHEMA_VERSION;
                  byte[] targetBytes = VaultSyncCodec.toHex(action.targetMessageId).getBytes(utf8);
                  Intrinsics.checkNotNullExpressionValue(targetBytes, "getBytes(...)");
                  // The object id depends only on the target message id, so all actions on one
                  // message share it, while the key comes from the action bytes: identical actions
                  // collapse to one key, different actions on one message stay apart.
                  byte[] objectId = Arrays.copyOf(sha256(ByteArrays.hmacSha256(prefix, targetBytes)), 16);
                  Intrinsics.checkNotNullExpressionValue(objectId, "copyOf(...)");
                  // Signature is the first 16 characters of the base64url SHA-256 of the canonical
                  // bytes.
                  String signature = StringUtils.take(16, VaultSyncCodec.encodeBase64Url(sha256(canonical)));
                  item = new TimelineSyncItem("a:".concat(signature), signature, 2, objectId, canonical);
               }
            }
         }

         if (item != null) {
            items.add(item);
         }
      }

      return items;
   }

   /**
    * Builds message items from records, dropping expired ones and any that are malformed, too
    * large or changed by encode/decode.
    */
   public static final ArrayList toTimelineItems(List records, long nowMs) {
      Intrinsics.checkNotNullParameter(records, "records");
      ArrayList unexpired = new ArrayList<>();
      Iterator iterator = records.iterator();

      // records that have already expired are left out
      while (iterator.hasNext()) {
         Object record = iterator.next();
         Number expiresAt = ((ChatMessageRecord)record).expiresAtMs;
         // A record with no expiry is kept; one expiring exactly at nowMs is dropped.
         if (expiresAt != null && expiresAt.longValue() <= nowMs) {
            continue;
         }

         unexpired.add(record);
      }

      // oldest first, then by conversation and message
      Iterable sorted = CollectionsKt.sortedWith(unexpired, java.util.Comparator.comparingLong((ChatMessageRecord r) -> r.timestampMs).thenComparing(ChatMessageRecord::dedupKey));
      // Because planSync lets later items replace earlier ones, of two records sharing a dedupKey
      // the one that sorts later, with the newer timestamp, is the one planned.
      ArrayList items = new ArrayList<>();

      for (ChatMessageRecord record : (Iterable<ChatMessageRecord>)sorted) {
         Intrinsics.checkNotNullParameter(record, "record");
         String conversationId = record.conversationId;
         TimelineSyncItem item;
         if (conversationId.length() != 0 && record.messageId.length() != 0 && conversationId.length() <= 64) {
            // Only ordinals 5, 6 and 7 keep distinct states (TRANSPORT_ACCEPTED, REMOTE_RECEIVED,
            // READ); any other delivery state is stored as SEALED_STORED.
            int ordinal = record.deliveryState.ordinal();
            DeliveryState deliveryState;
            if (ordinal != 5) {
               if (ordinal != 6) {
                  if (ordinal != 7) {
                     deliveryState = DeliveryState.SEALED_STORED;
                  } else {
                     deliveryState = DeliveryState.READ;
                  }
               } else {
                  deliveryState = DeliveryState.REMOTE_RECEIVED;
               }
            } else {
               deliveryState = DeliveryState.TRANSPORT_ACCEPTED;
            }

            DeliveryRouteClass routeClass = DeliveryRouteClass.UNKNOWN;
            // Text is blanked for messages deleted for everyone and the route is reset to UNKNOWN
            // before encoding, so neither value reaches the synced payload.
            ChatMessageRecord normalized = ChatMessageRecord.copyWith(record, record.deletedForEveryone ? "" : record.text, null, null, null, false, deliveryState, routeClass, null, false, null, null, 62459);
            Object encoded;
            try {
               encoded = ChatWireCodec.encodeRecord(normalized);
            } catch (Throwable e) {
               encoded = ResultUtils.createFailure(e);
            }

            if (encoded instanceof Failure) {
               encoded = null;
            }

            String wire = (String)encoded;
            // Size limits: at most 16384 characters of wire text and 32768 UTF-8 bytes.
            if (wire != null && wire.length() <= 16384) {
               Charset utf8 = Charsets.UTF_8;
               byte[] bytes = wire.getBytes(utf8);
               Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
               if (bytes.length <= 32768) {
                  ChatMessageRecord reparsed = null;
                  decode: {
                     String decoded;
                     try {
                        // Decoding with the throw flag set rejects malformed UTF-8, leaving
                        // reparsed null so the record is dropped.
                        decoded = StringsKt.decodeToString(bytes, 0, bytes.length, true);
                     } catch (Exception e) {
                        break decode;
                     }

                     reparsed = ChatWireCodec.parseRecord(decoded);
                  }

                  // only records that survive an encode/decode round trip unchanged are synced
                  if (Intrinsics.areEqual(reparsed, normalized)) {
                     byte[] domain = "renbero-timeline-object-v1".getBytes(utf8);
                     Intrinsics.checkNotNullExpressionValue(domain, "getBytes(...)");
                     byte[] prefix = ByteArrays.hmacSha256(domain, zeroSalt);
                     byte[] dedupBytes = normalized.dedupKey().getBytes(utf8);
                     Intrinsics.checkNotNullExpressionValue(dedupBytes, "getBytes(...)");
                     byte[] objectId = Arrays.copyOf(sha256(ByteArrays.hmacSha256(prefix, dedupBytes)), 16);
                     Intrinsics.checkNotNullExpressionValue(objectId, "copyOf(...)");
                     // The key comes from the object id, which depends only on dedupKey, so an
                     // edited message keeps its key while its 16-character signature changes,
                     // which planSync then treats as a change.
                     item = new TimelineSyncItem("m:".concat(VaultSyncCodec.encodeBase64Url(objectId)), StringUtils.take(16, VaultSyncCodec.encodeBase64Url(sha256(bytes))), 1, objectId, bytes);
                  } else {
                     item = null;
                  }
               } else {
                  item = null;
               }
            } else {
               item = null;
            }
         } else {
            item = null;
         }

         if (item != null) {
            items.add(item);
         }
      }

      return items;
   }

   public static final byte[] sha256(byte[] bytes) {
      try {
         // A new MessageDigest is obtained per call, so no digest state is shared between calls; a
         // missing SHA-256 provider is rethrown unchecked.
         MessageDigest digest = MessageDigest.getInstance("SHA-256");
         byte[] hash = digest.digest(bytes);
         Intrinsics.checkNotNullExpressionValue(hash, "digest(...)");
         return hash;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
