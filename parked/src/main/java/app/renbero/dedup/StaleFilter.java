/*
 * A time-based predicate over many record types, where kind picks which check invoke runs against
 * the fixed nowMs. Most kinds return a Boolean that says whether a record is past a deadline,
 * recently active or still valid. Kind 5 instead stamps a fragment assembly and returns a repair
 * request listing the missing chunk indices. Kinds 4 and 5 work as a pair: 5 sets lastRepairMs to
 * nowMs, and 4 then holds off another repair for that assembly for 2000 ms.
 */
package app.renbero.dedup;

import app.renbero.store.TrustRequestStatus;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import app.chat.action.ChatAction;
import app.renbero.delivery2.ChatCore;
import app.renbero.delivery2.FragmentAssembly;
import app.renbero.delivery2.FragmentRepairRequest;
import app.renbero.delivery2.PeerInfo;
import app.renbero.delivery2.PendingPublicMessage;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StaleFilter implements Function1 {
    /**
     * Picks the branch in invoke: values 0 to 12 select their own cases, and any other value falls
     * through to the chat action timestamp check.
     */
    public final int kind;
    public final long nowMs;

    /**
     * The arguments come in the order nowMs, then kind, which is the reverse of the field order.
     */
    public StaleFilter(long nowMs, int kind) {
        this.kind = kind;
        this.nowMs = nowMs;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(final Object obj) {
        switch (this.kind) {
            case 0:
                CourierBagEntry entry = (CourierBagEntry) obj;
                Intrinsics.checkNotNullParameter(entry, "it");
                // The test is strictly earlier, so an entry created exactly at nowMs does not
                // match.
                return Boolean.valueOf(entry.createdMs < this.nowMs);
            case 1:
                OutboxEntry entry2 = (OutboxEntry) obj;
                Intrinsics.checkNotNullParameter(entry2, "it");
                return Boolean.valueOf(entry2.createdMs < this.nowMs);
            case 2:
                PeerInfo peer = (PeerInfo) obj;
                Intrinsics.checkNotNullParameter(peer, "it");
                boolean recentlySeen;
                // A connected peer always counts. A disconnected peer counts only if it was seen
                // within the past minute. With now 100000 and lastSeen 50000 the gap is 50000 ≤
                // 60000, so the result is true; a lastSeen of 120000 lies in the future and fails.
                if (!peer.connected) {
                    long now = this.nowMs;
                    long lastSeenMs = peer.lastSeenMs;
                    // Seen within the last minute and not in the future.
                    recentlySeen = now >= 0L && lastSeenMs >= 0L && lastSeenMs <= now && now - lastSeenMs <= 60000L;
                } else {
                    recentlySeen = true;
                }
                return recentlySeen;
            case 3:
                FragmentAssembly idleAssembly = (FragmentAssembly) obj;
                Intrinsics.checkNotNullParameter(idleAssembly, "it");
                long lastMs = idleAssembly.lastMs;
                // Matches assemblies that have had no fragment for at least 500 ms; for example,
                // lastMs 1000 and now 1500 gives true.
                return Boolean.valueOf(this.nowMs - lastMs >= 500);
            case 4:
                FragmentAssembly repairAssembly = (FragmentAssembly) obj;
                Intrinsics.checkNotNullParameter(repairAssembly, "it");
                long lastRepairMs = repairAssembly.lastRepairMs;
                // Long.MIN_VALUE marks an assembly that has never been repaired. Testing for it
                // first avoids computing nowMs - Long.MIN_VALUE, which overflows to a negative
                // value and would fail the 2000 ms test.
                return Boolean.valueOf(lastRepairMs == Long.MIN_VALUE || this.nowMs - lastRepairMs >= 2000);
            case 5:
                FragmentAssembly assembly = (FragmentAssembly) obj;
                Intrinsics.checkNotNullParameter(assembly, "assembly");
                // Stamping the assembly before the request is built makes kind 4 turn down this
                // assembly for the next 2000 ms.
                assembly.lastRepairMs = this.nowMs;
                byte[] senderId = assembly.senderId;
                // The copies give the request its own id arrays, so later changes to the assembly
                // cannot alter it.
                byte[] senderIdCopy = Arrays.copyOf(senderId, senderId.length);
                Intrinsics.checkNotNullExpressionValue(senderIdCopy, "copyOf(...)");
                byte[] fragmentId = assembly.fragmentId;
                byte[] fragmentIdCopy = Arrays.copyOf(fragmentId, fragmentId.length);
                Intrinsics.checkNotNullExpressionValue(fragmentIdCopy, "copyOf(...)");
                byte[][] chunks = assembly.chunks;
                Iterator it = new N6.d_2(0, chunks.length - 1, 1).iterator();
                // A LinkedHashSet keeps the missing indices in the order they were found and drops
                // any repeats.
                LinkedHashSet missing = new LinkedHashSet();
                // Collect the indices of chunks that have not arrived yet.
                while (true) {
                    N6.c_2 indexIterator = (N6.c_2) it;
                    if (!indexIterator.q) {
                        return new FragmentRepairRequest(senderIdCopy, fragmentIdCopy, assembly.total, missing);
                    }
                    Object next = indexIterator.next();
                    if (chunks[((Number) next).intValue()] == null) {
                        missing.add(next);
                    }
                }
            case 6:
                TrustRequestRecord record = (TrustRequestRecord) obj;
                Intrinsics.checkNotNullParameter(record, "it");
                // A record is valid only when it is ACTIVE, has a grant, and nowMs is before the
                // grant's expiry; at exactly expiresAtMs it is no longer valid.
                return Boolean.valueOf(record.status == TrustRequestStatus.ACTIVE && record.grant != null && this.nowMs < record.grant.expiresAtMs);
            case 7:
                // True only for times strictly after nowMs.
                return Boolean.valueOf(((Long) obj).longValue() > this.nowMs);
            case 8:
                Pair pair = (Pair) obj;
                Intrinsics.checkNotNullParameter(pair, "<destruct>");
                // The pair's second value is a timestamp. The test is true once it is more than
                // 600000 ms (ten minutes) old, so an age of exactly ten minutes is not enough.
                return Boolean.valueOf(this.nowMs - ((Number) pair.getSecond()).longValue() > 600000);
            case 9:
                Pair pair2 = (Pair) obj;
                Intrinsics.checkNotNullParameter(pair2, "<destruct>");
                // The same ten-minute age test as kind 8.
                return Boolean.valueOf(this.nowMs - ((Number) pair2.getSecond()).longValue() > 600000);
            case 10:
                final Map.Entry entry3 = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(entry3, "it");
                long lastActivityMs = ((ChatCore) entry3.getValue()).lastActivityMs;
                long currentMs = this.nowMs;
                // A chat is stale after more than 15000 ms without activity, or once nowMs reaches
                // 30000 ms past its lease expiry. For example, a lease that expires at 10000 makes
                // the chat stale from 40000 on, even while it stays active.
                return Boolean.valueOf(currentMs - lastActivityMs > 15000 || currentMs >= ((ChatCore) entry3.getValue()).lease.expiresAtMs + 30000);
            case 11:
                PendingPublicMessage pendingPublicMessage = (PendingPublicMessage) obj;
                Intrinsics.checkNotNullParameter(pendingPublicMessage, "it");
                // Strictly earlier, as in kinds 0 and 1.
                return Boolean.valueOf(pendingPublicMessage.receivedAtMs < this.nowMs);
            case 12:
                Map.Entry entry4 = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(entry4, "it");
                // The map value is a deadline, and the entry is due once that deadline is at or
                // before nowMs.
                return Boolean.valueOf(((Number) entry4.getValue()).longValue() <= this.nowMs);
            default:
                ChatAction chatAction = (ChatAction) obj;
                Intrinsics.checkNotNullParameter(chatAction, "it");
                // Unlike kinds 0, 1 and 11, this test also matches actions stamped exactly at
                // nowMs.
                return Boolean.valueOf(chatAction.timestampMs <= this.nowMs);
        }
    }
}
