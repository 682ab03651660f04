/*
 * Holds up to 32 circle invites keyed by id, loaded from and written back to a SecureBlobStore as
 * text records. Loading checks every field and then runs isValid, which re-derives the invite id
 * from the signed join offer. Any failure leaves the store empty and CORRUPT_OR_UNAVAILABLE.
 * Changes go through updateInvite or invalidateEpochMismatch, which build a new map, persist it
 * and swap it in only after a successful write. snapshot and findActiveInvites read a sorted list
 * instead of the live map.
 */
package app.circle.envelope;

import app.browser.LambdaDispatcher;

import app.renbero.dedup.SecureBlobStore;

import app.renbero.internal.ListUtils;
import app.renbero.internal.Longs;

import app.sorting.ChainedComparator;
import app.renbero.sort.SortKeySelector;

import app.renbero.ui.ItemMapper;

import app.circle.CircleCodec;
import app.circle.CircleId2;
import app.circle.CircleJoinOffer;
import app.circle.NameTypePair;

import app.galrabex.CharUtil;

import app.renbero.circle.ActiveCircleInviteStatus;
import app.renbero.circle.ActiveCircleInviteStoreHealth;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CircleInviteStore {
    /**
     * isValid applies this to every invite id.
     */
    public static final Q6.k_2 HEX_VALIDATOR = new Q6.k_2("");
    public final SecureBlobStore store;
    /**
     * Map from invite id to invite, replaced whole after each successful write.
     */
    public LinkedHashMap invites;
    public ActiveCircleInviteStoreHealth health;

    public CircleInviteStore(SecureBlobStore secureBlobStore) {
        this.store = secureBlobStore;
        this.invites = new LinkedHashMap();
        this.health = ActiveCircleInviteStoreHealth.HEALTHY;
        String text;
        try {
            text = secureBlobStore.read();
        } catch (Exception e) {
            this.health = ActiveCircleInviteStoreHealth.CORRUPT_OR_UNAVAILABLE;
            return;
        }
        // When this test on the stored text holds, the store stays empty and healthy.
        if (Q6.l_2.H(text)) {
            return;
        }
        try {
            // Header line first, then one '|'-separated record per invite; any malformed record marks the store corrupt.
            List<String> lines = Q6.l_2.T(text, new char[]{}, 0, 6);
            if (!I6.m_2.a(t6.m_2.C(lines), "active-circle-invites-v1") || !I6.m_2.a(t6.m_2.K(lines), "")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            LinkedHashMap map = new LinkedHashMap();
            Iterator it = t6.m_2.y(t6.m_2.x(1, lines)).iterator();
            while (it.hasNext()) {
                String line = (String) it.next();
                I6.m_2.d(line, "next(...)");
                List<String> fields = Q6.l_2.T(line, new char[]{}, 0, 6);
                // Thirteen fields with an empty first one, as persist writes them. A 33rd record
                // fails because 32 are already in the map.
                if (fields.size() != 13 || !I6.m_2.a(fields.get(0), "") || map.size() >= 32) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                String str2 = fields.get(1);
                I6.m_2.d(str2, "get(...)");
                String id = str2;
                String str3 = fields.get(2);
                I6.m_2.d(str3, "get(...)");
                String circleHex = str3;
                // The circle id must be exactly 32 lowercase hex characters.
                boolean isHex = circleHex.length() == 32;
                if (isHex) {
                    int i = 0;
                    while (true) {
                        if (i >= circleHex.length()) {
                            break;
                        }
                        char c = circleHex.charAt(i);
                        if (('0' <= c && c < ':') || ('a' <= c && c < 'g')) {
                            i++;
                        } else {
                            isHex = false;
                            break;
                        }
                    }
                }
                if (!isHex) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // The 32 hex characters become 16 bytes, two characters per byte; for example,
                // "ff" parses to 255 and is stored as byte -1.
                byte[] data = new byte[16];
                int i2 = 0;
                while (i2 < 16) {
                    int i3 = i2 * 2;
                    String substring = circleHex.substring(i3, i3 + 2);
                    I6.m_2.d(substring, "substring(...)");
                    CharUtil.checkRadix(16);
                    data[i2] = (byte) Integer.parseInt(substring, 16);
                    i2++;
                }
                CircleId2 circleId = new CircleId2(data);
                String str4 = fields.get(3);
                I6.m_2.d(str4, "get(...)");
                // A non-numeric value throws from parseLong and marks the store corrupt.
                long epoch = Long.parseLong(str4);
                String str5 = fields.get(4);
                I6.m_2.d(str5, "get(...)");
                long validFrom = Long.parseLong(str5);
                String str6 = fields.get(5);
                I6.m_2.d(str6, "get(...)");
                long validUntil = Long.parseLong(str6);
                String str7 = fields.get(6);
                I6.m_2.d(str7, "get(...)");
                int role = Integer.parseInt(str7);
                String str8 = fields.get(7);
                I6.m_2.d(str8, "get(...)");
                String pin = str8;
                String str9 = fields.get(8);
                boolean archived = false;
                // Only "0" or "1" is accepted. Their hash codes are 48 and 49, and equals confirms
                // the match; any other value throws and corrupts the load.
                int hashCode = str9.hashCode();
                if (hashCode != 48) {
                    if (hashCode != 49 || !str9.equals("1")) {
                        throw new IllegalStateException("visibility");
                    }
                    archived = true;
                } else if (!str9.equals("0")) {
                    throw new IllegalStateException("visibility");
                }
                String str10 = fields.get(9);
                I6.m_2.d(str10, "get(...)");
                // valueOf throws on a status name it does not know, with the same effect.
                ActiveCircleInviteStatus status = ActiveCircleInviteStatus.valueOf(str10);
                byte[] bBytes = Base64.getUrlDecoder().decode(fields.get(10));
                I6.m_2.d(bBytes, "decode(...)");
                String displayName = Q6.s_2.g(bBytes);
                byte[] uBytes = Base64.getUrlDecoder().decode(fields.get(11));
                I6.m_2.d(uBytes, "decode(...)");
                String str12 = Q6.s_2.g(uBytes);
                CircleInvite invite = new CircleInvite(id, circleId, epoch, str12, pin, displayName, role, validFrom, validUntil, archived, status);
                // The trailing field must be "1", which persist writes on every record; the invite
                // must also pass isValid and carry an id not seen earlier in the file.
                if (!I6.m_2.a(fields.get(12), "1") || !isValid(invite) || map.put(id, invite) != null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
            this.invites = map;
        } catch (Exception e2) {
            this.invites.clear();
            this.health = ActiveCircleInviteStoreHealth.CORRUPT_OR_UNAVAILABLE;
        }
    }

    /**
     * Requires all of the following: a valid hex id, epoch at least 1, validFrom at least 0,
     * validUntil after validFrom, a six-digit pin, and role 1 to 20 (20 passes, 21 fails). The
     * display name must equal its Q6.l_2.b0 form and encode to at most 48 bytes. The offer text
     * must parse to an offer whose circle, epoch and validity window match the record.
     */
    public static boolean isValid(CircleInvite record) {
        try {
            if (HEX_VALIDATOR.b(record.id)
                    && record.epoch >= 1
                    && record.validFrom >= 0
                    && record.validUntil > record.validFrom
                    && record.pin.length() == 6) {
                // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9.
                for (int i = 0; i < record.pin.length(); i++) {
                    if (!Character.isDigit(record.pin.charAt(i))) {
                        return false;
                    }
                }
                if (record.role < 1 || record.role >= 21) {
                    return false;
                }
                String str = record.displayName;
                if (!str.equals(Q6.l_2.b0(str).toString()) || Q6.s_2.h(record.displayName).length > 48) {
                    return false;
                }
                NameTypePair offerPair = CircleCodec.parseText(record.offerText);
                if (offerPair == null) {
                    return false;
                }
                CircleJoinOffer offer = offerPair.type;
                if (!I6.m_2.a(offer.circleId, record.circleId) || offer.epoch != record.epoch || offer.validFrom != record.validFrom || offer.validUntil != record.validUntil) {
                    return false;
                }
                // The invite id is the hex SHA-256 of the encoded signed offer.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                byte[] bArrayEncodeSignedRecord = CircleCodec.encodeSignedRecord(offer);
                byte[] bArrayDigest = messageDigest.digest(bArrayEncodeSignedRecord);
                I6.m_2.d(bArrayDigest, "digest(...)");
                String strX = t6.l_2.x(bArrayDigest, new ItemMapper(19));
                return I6.m_2.a(strX, record.id);
            }
            return false;
        } catch (Throwable thrown) {
            // Checked exceptions such as NoSuchAlgorithmException escape unwrapped; the
            // constructor's catch turns them into a corrupt store.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns a new sorted list, so callers can iterate it while the store is being updated.
     */
    public final synchronized List snapshot() {
        Collection collectionValues = this.invites.values();
        I6.m_2.d(collectionValues, "<get-values>(...)");
        return t6.m_2.T((Iterable) collectionValues, new ChainedComparator(new SortKeySelector(11), 25));
    }

    /**
     * Keeps ACTIVE invites with validFrom <= j < validUntil whose epoch equals what function1
     * returns for their circle; a null result excludes the invite. With a window of 100 to 200, j
     * = 100 is included and j = 200 is not.
     */
    public final synchronized ArrayList findActiveInvites(long j, H6.c_2 function1) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : snapshot()) {
            CircleInvite invite = (CircleInvite) obj;
            if (invite.status == ActiveCircleInviteStatus.ACTIVE && j < invite.validUntil && invite.validFrom <= j) {
                Long lValueOf = (Long) function1.c(invite.circleId);
                if (lValueOf != null && lValueOf.longValue() == invite.epoch) {
                    arrayList.add(obj);
                }
            }
        }
        return arrayList;
    }

    public final synchronized boolean updateStatus(String id, ActiveCircleInviteStatus status) {
        I6.m_2.e(id, "");
        // The status change arrives as a transform, so it passes the same validity and persist
        // checks as any other update.
        return updateInvite(id, new LambdaDispatcher(status, 19));
    }

    /**
     * Does nothing unless some ACTIVE invite of this circle has an epoch other than newEpoch.
     * Otherwise it rewrites every such invite as EPOCH_INVALIDATED in one write; with active
     * epochs 3 and 4 and newEpoch 4, only the epoch-3 invite changes. A failed write leaves
     * invites as they were.
     */
    public final synchronized void invalidateEpochMismatch(CircleId2 circleId, long newEpoch) {
        I6.m_2.e(circleId, "circleId");
        Collection collectionValues = this.invites.values();
        I6.m_2.d(collectionValues, "<get-values>(...)");
        if (((Collection) collectionValues).isEmpty()) {
            return;
        }
        Iterator it = ((Iterable) collectionValues).iterator();
        while (it.hasNext()) {
            CircleInvite invite = (CircleInvite) it.next();
            if (I6.m_2.a(invite.circleId, circleId) && invite.status == ActiveCircleInviteStatus.ACTIVE && invite.epoch != newEpoch) {
                LinkedHashMap current = this.invites;
                // Rebuilt in the existing key order so the other invites keep their positions.
                LinkedHashMap next = new LinkedHashMap(t6.y_2.e(current.size()));
                for (Object obj : current.entrySet()) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object key = entry.getKey();
                    CircleInvite inv = (CircleInvite) entry.getValue();
                    if (I6.m_2.a(inv.circleId, circleId) && inv.status == ActiveCircleInviteStatus.ACTIVE && inv.epoch != newEpoch) {
                        inv = CircleInvite.copy(inv, false, ActiveCircleInviteStatus.EPOCH_INVALIDATED, 511);
                    }
                    next.put(key, inv);
                }
                LinkedHashMap merged = new LinkedHashMap(next);
                if (!persist(merged)) {
                    return;
                }
                this.invites = merged;
                return;
            }
        }
    }

    /**
     * Returns false and changes nothing when the store is unhealthy, the id is missing, the
     * transform returns null or an invite that fails isValid, or the write fails. The result is
     * stored under the original id.
     */
    public final boolean updateInvite(String id, H6.c_2 function1) {
        if (this.health != ActiveCircleInviteStoreHealth.HEALTHY) {
            return false;
        }
        CircleInvite inviteF = (CircleInvite) this.invites.get(id);
        if (inviteF == null) {
            return false;
        }
        CircleInvite r = (CircleInvite) function1.c(inviteF);
        if (r == null || !isValid(r)) {
            return false;
        }
        LinkedHashMap merged = new LinkedHashMap(this.invites);
        merged.put(id, r);
        if (!persist(merged)) {
            return false;
        }
        this.invites = merged;
        return true;
    }

    /**
     * Writes the fields in the order the constructor reads them: empty, id, circle hex, epoch,
     * validFrom, validUntil, role, pin, archived flag, status name, encoded display name, encoded
     * offer text and a trailing "1". Any exception returns false without touching invites.
     */
    public final boolean persist(LinkedHashMap map) {
        try {
            java.util.Base64.Encoder urlEncoder = Base64.getUrlEncoder().withoutPadding();
            List linesI = ListUtils.mutableListOf(new String[]{"active-circle-invites-v1"});
            Comparator comparator = Longs.compareBy(PeerPolicy.INSTANCE, DiscoveryListener.INSTANCE);
            Iterator it = t6.m_2.T((Iterable) map.values(), comparator).iterator();
            while (it.hasNext()) {
                CircleInvite invite = (CircleInvite) it.next();
                // Text fields are stored as unpadded URL-safe Base64 so they cannot contain the separator.
                linesI.add(t6.m_2.H(ListUtils.listOf("", invite.id, t6.l_2.x(invite.circleId.toBytes(), new ItemMapper(19)),
                        Long.valueOf(invite.epoch), Long.valueOf(invite.validFrom), Long.valueOf(invite.validUntil),
                        Integer.valueOf(invite.role), invite.pin, invite.archived ? "1" : "0", invite.status.name(),
                        urlEncoder.encodeToString(Q6.s_2.h(invite.displayName)),
                        urlEncoder.encodeToString(Q6.s_2.h(invite.offerText)), "1"), "|", null, null, null, 62));
            }
            this.store.write(t6.m_2.H(linesI, "\n", null, "\n", null, 58));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(...) so the branch
        // ends in a throw.
        throw (T) thrown;
    }
}
