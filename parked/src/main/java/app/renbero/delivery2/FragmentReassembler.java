/*
 * Rebuilds whole messages from pieces at two layers, using one insertion-ordered map and one
 * millisecond clock for both. addPacket collects FRAGMENT packets per sender and fragment id into
 * FragmentAssembly entries and returns a rebuilt RenbeRoPacket once every index is present.
 * addChunk collects 0x7E-marked BLE frames per lowercased device address and frame id into
 * Assembly entries and returns the joined bytes. Both public entry points are synchronized on the
 * instance. Each one trims the map before adding: fragment assemblies go after 15 idle minutes,
 * chunk assemblies after 10 idle seconds, and one entry of either kind is dropped when 16 are
 * held.
 */
package app.renbero.delivery2;

import app.ble.Assembly;
import app.ble.BleFrame;
import app.ble.BleFrameCodec;
import app.ble.ChunkPending;
import app.ble.ChunkRejected;
import app.ble.MeshSupplier;
import app.ble.Packet;
import app.renbero.cache.Cache;
import app.renbero.internal.ChunkResult;
import app.renbero.internal.ReassemblyResult;
import app.renbero.protocol.RenbeRoPacket;
import app.renbero.protocol.FragmentCodec;
import app.renbero.protocol.FragmentHeader;
import app.renbero.protocol.HexKt;
import app.renbero.protocol.PacketType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class FragmentReassembler {
    /**
     * Returns the current time as a Number, read as milliseconds; every timestamp and cutoff in
     * this class comes from it.
     */
    public final Function0 clock;
    /**
     * Holds FragmentAssembly and Assembly values together, so both layers share the 16-entry cap
     * and the eviction code must check each value's type.
     */
    public final LinkedHashMap fragments;

    /**
     * Mode 1 takes its clock from a MeshSupplier and any other mode from a Cache; the map starts
     * empty either way.
     */
    public FragmentReassembler(int mode) {
        switch (mode) {
            case 1:
                {
                    MeshSupplier meshSupplier = new MeshSupplier(0);
                    this.clock = meshSupplier;
                    this.fragments = new LinkedHashMap();
                    return;
                }
            default:
                {
                    Cache currentTimeMillis = new Cache(25);
                    this.clock = currentTimeMillis;
                    this.fragments = new LinkedHashMap();
                    return;
                }
        }
    }

    public synchronized ReassemblyResult addPacket(RenbeRoPacket packet) {
        // Non-fragment packets, undecodable headers and totals outside 1..32 are rejected before
        // any state changes.
        if (packet.getType() != PacketType.FRAGMENT) {
            return FragmentRejected.INSTANCE;
        }
        FragmentHeader header = FragmentCodec.INSTANCE.decodePayload(packet.getPayload());
        if (header == null) {
            return FragmentRejected.INSTANCE;
        }
        if (header.getTotal() < 1 || header.getTotal() > 32) {
            return FragmentRejected.INSTANCE;
        }
        // Stale fragment assemblies are dropped first, so a sender whose earlier attempt went idle
        // starts a fresh assembly.
        evictStale();
        byte[] senderId = packet.getSenderId();
        byte[] fragmentId = header.getFragmentId();
        // Hex-encoding both ids makes byte-equal ids held in different arrays map to the same
        // entry.
        String key = HexKt.toHex(senderId) + "|" + HexKt.toHex(fragmentId);
        FragmentAssembly assembly = (FragmentAssembly) fragments.get(key);
        if (assembly != null) {
            // later fragments must describe the same original packet
            if (assembly.total != header.getTotal() || assembly.originalType != header.getOriginalType() || assembly.timestampMs != packet.getTimestampMs()) {
                return FragmentRejected.INSTANCE;
            }
            // Recipient and signature match only when both values are null or both hold equal
            // bytes. Any other case rejects the fragment but leaves the stored assembly in place.
            byte[] knownRecipient = assembly.recipientId;
            byte[] recipientId = packet.getRecipientId();
            boolean sameRecipient = knownRecipient == null && recipientId == null
                    || knownRecipient != null && recipientId != null && Arrays.equals(knownRecipient, recipientId);
            if (!sameRecipient) {
                return FragmentRejected.INSTANCE;
            }
            byte[] knownSignature = assembly.signature;
            byte[] signature = packet.getSignature();
            boolean sameSignature = knownSignature == null && signature == null
                    || knownSignature != null && signature != null && Arrays.equals(knownSignature, signature);
            if (!sameSignature) {
                return FragmentRejected.INSTANCE;
            }
        } else {
            byte[] signatureCopy = null;
            if (fragments.size() >= 16) {
                // drop the assembly that has been idle the longest
                Iterator iterator = fragments.entrySet().iterator();
                Map.Entry oldest;
                if (!iterator.hasNext()) {
                    oldest = null;
                } else {
                    oldest = (Map.Entry) iterator.next();
                    if (iterator.hasNext()) {
                        // On a tie the first entry in insertion order is evicted, because only a
                        // strictly smaller lastMs replaces the candidate. The evicted entry may be
                        // a chunk Assembly, since both kinds share the map.
                        long oldestMs = lastMs(oldest.getValue());
                        do {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            long entryMs = lastMs(entry.getValue());
                            if (oldestMs > entryMs) {
                                oldest = entry;
                                oldestMs = entryMs;
                            }
                        } while (iterator.hasNext());
                    }
                }
                String oldestKey;
                if (oldest != null) {
                    oldestKey = (String) oldest.getKey();
                } else {
                    oldestKey = null;
                }
                if (oldestKey != null) {
                    fragments.remove(oldestKey);
                }
            }
            byte[] packetSenderId = packet.getSenderId();
            // The ids, recipient and signature are copied, so later changes to the incoming
            // packet's arrays cannot alter the stored assembly.
            byte[] senderIdCopy = Arrays.copyOf(packetSenderId, packetSenderId.length);
            byte[] headerFragmentId = header.getFragmentId();
            byte[] fragmentIdCopy = Arrays.copyOf(headerFragmentId, headerFragmentId.length);
            int total = header.getTotal();
            PacketType originalType = header.getOriginalType();
            byte[] recipientId = packet.getRecipientId();
            byte[] recipientIdCopy;
            if (recipientId != null) {
                recipientIdCopy = Arrays.copyOf(recipientId, recipientId.length);
            } else {
                recipientIdCopy = null;
            }
            long timestampMs = packet.getTimestampMs();
            int ttl = packet.getTtl();
            byte[] signature = packet.getSignature();
            if (signature != null) {
                signatureCopy = Arrays.copyOf(signature, signature.length);
            }
            // One null slot per expected fragment; for example, a total of 3 gives slots 0..2, all
            // of which must fill before completion.
            byte[][] chunks = new byte[header.getTotal()][];
            long now = ((Number) clock.invoke()).longValue();
            assembly = new FragmentAssembly(senderIdCopy, fragmentIdCopy, total, originalType, recipientIdCopy, timestampMs, ttl, signatureCopy, chunks, now);
            fragments.put(key, assembly);
        }
        // An index outside 0..total-1 is rejected here. A valid index overwrites any chunk already
        // stored at that slot.
        if (header.getIndex() < 0 || header.getIndex() >= assembly.total) {
            return FragmentRejected.INSTANCE;
        }
        assembly.chunks[header.getIndex()] = header.getChunk();
        // Each accepted fragment refreshes lastMs, which keeps an active assembly clear of stale
        // eviction and of the oldest-entry choice.
        assembly.lastMs = ((Number) clock.invoke()).longValue();
        // Any empty slot means more fragments are due. With a total of 3, indices 0 and 2 each
        // return pending, and index 1 then completes the packet.
        for (byte[] chunk : assembly.chunks) {
            if (chunk == null) {
                return FragmentPending.INSTANCE;
            }
        }
        // The entry is removed before the payload is joined, so a later fragment with the same ids
        // starts a new assembly.
        fragments.remove(key);
        FragmentCodec codec = FragmentCodec.INSTANCE;
        byte[][] chunks = assembly.chunks;
        ArrayList list = new ArrayList(chunks.length);
        for (byte[] chunk : chunks) {
            list.add(chunk);
        }
        byte[] payload = codec.joinChunks(list);
        // The rebuilt packet takes its type, ttl, timestamp, sender, recipient and signature from
        // the first fragment seen, with the joined chunks as its payload.
        RenbeRoPacket rebuilt = new RenbeRoPacket(0, assembly.originalType, assembly.ttl, assembly.timestampMs, assembly.senderId, assembly.recipientId, payload, assembly.signature, 1, null);
        return new FragmentComplete(rebuilt);
    }

    public synchronized ChunkResult addChunk(String address, byte[] bytes) {
        SecureRandom random = BleFrameCodec.random;
        // only data starting with the 0x7E marker is a chunk frame; anything else is passed through whole
        if (bytes.length == 0 || (bytes[0] & 0xff) != 126) {
            byte[] copy = Arrays.copyOf(bytes, bytes.length);
            return new Packet(copy);
        }
        BleFrame frame = BleFrameCodec.decode(bytes);
        if (frame == null) {
            return ChunkRejected.INSTANCE;
        }
        // a reassembled frame never exceeds 8192 bytes, so it cannot have more chunks than that
        if (frame.total <= 0 || frame.total > 8192 || frame.index < 0 || frame.index >= frame.total) {
            return ChunkRejected.INSTANCE;
        }
        // Chunk assemblies untouched for more than 10 seconds are purged on every call, before the
        // lookup, so a late frame for one of them starts a new assembly.
        long cutoff = ((Number) clock.invoke()).longValue() - 10000L;
        Iterator iterator = fragments.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getValue() instanceof Assembly && ((Assembly) entry.getValue()).lastMs < cutoff) {
                iterator.remove();
            }
        }
        // Lowercasing with Locale.ROOT makes the same address share one assembly key whatever its
        // letter case.
        String normalizedAddress = address.toLowerCase(Locale.ROOT);
        String key = normalizedAddress + "|" + frame.id;
        Assembly assembly = (Assembly) fragments.get(key);
        if (assembly == null) {
            // Here the first entry in insertion order is dropped rather than the least recently
            // updated one, and that entry may be a fragment assembly.
            if (fragments.size() >= 16) {
                fragments.remove(((Map.Entry) CollectionsKt.first(fragments.entrySet())).getKey());
            }
            int total = frame.total;
            byte[][] chunks = new byte[total][];
            long now = ((Number) clock.invoke()).longValue();
            assembly = new Assembly(total, chunks, now);
            fragments.put(key, assembly);
        } else if (assembly.total != frame.total) {
            fragments.remove(key);
            return ChunkRejected.INSTANCE;
        }
        byte[][] chunks = assembly.chunks;
        int index = frame.index;
        byte[] existing = chunks[index];
        // A repeated index with identical bytes counts as a resend and leaves the assembly
        // pending. Differing bytes discard the assembly.
        if (existing != null) {
            ChunkResult result;
            if (Arrays.equals(existing, frame.data)) {
                result = ChunkPending.INSTANCE;
            } else {
                fragments.remove(key);
                result = ChunkRejected.INSTANCE;
            }
            return result;
        }
        int size = assembly.size;
        byte[] data = frame.data;
        // Caps the running byte count at 8192. For example, with 8000 bytes held, a 300-byte chunk
        // would make 8300, so the assembly is dropped.
        if (size + data.length > 8192) {
            fragments.remove(key);
            return ChunkRejected.INSTANCE;
        }
        // A copy of the chunk is stored and its length added to size, which later sets the size of
        // the joined buffer.
        chunks[index] = Arrays.copyOf(data, data.length);
        assembly.size += frame.data.length;
        assembly.lastMs = ((Number) clock.invoke()).longValue();
        for (byte[] chunk : assembly.chunks) {
            if (chunk == null) {
                return ChunkPending.INSTANCE;
            }
        }
        fragments.remove(key);
        // Chunks are concatenated in index order into a buffer of exactly size bytes. For example,
        // chunks of 3 and 5 bytes land at offsets 0 and 3 in an 8-byte result.
        byte[] joined = new byte[assembly.size];
        int offset = 0;
        for (byte[] chunk : assembly.chunks) {
            System.arraycopy(chunk, 0, joined, offset, chunk.length);
            offset += chunk.length;
        }
        return new Packet(joined);
    }

    // Chunk and fragment assemblies share the map, so the oldest-entry scan reads either kind.
    private static long lastMs(Object value) {
        return value instanceof FragmentAssembly ? ((FragmentAssembly) value).lastMs : ((Assembly) value).lastMs;
    }

    /**
     * Removes only FragmentAssembly entries idle longer than 900000 ms, which is 15 minutes. Chunk
     * assemblies are left to the 10-second purge in addChunk. addPacket calls this while holding
     * the instance lock.
     */
    public void evictStale() {
        long cutoff = ((Number) clock.invoke()).longValue() - 900000L;
        Iterator iterator = fragments.entrySet().iterator();
        while (iterator.hasNext()) {
            Object value = ((Map.Entry) iterator.next()).getValue();
            if (value instanceof FragmentAssembly && ((FragmentAssembly) value).lastMs < cutoff) {
                iterator.remove();
            }
        }
    }
}
