/*
 * Encodes an index delta into a fixed binary layout, a 45-byte header followed by 82 bytes per
 * entry, and decodes it back. decode returns null rather than throwing when the prefix is wrong,
 * the entry count is above 512, a kind or state byte is unknown, bytes are left over, or the entry
 * or delta constructors reject a value.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

object CircleIndexDeltaCodec {
    private const val MAGIC_1 = 0x43  // C
    private const val MAGIC_2 = 0x49  // I
    private const val VERSION = 0x01

    /** magic(3)+circle_id(16)+epoch(8)+sender(16)+entry_count(2). */
    private const val HEADER_BYTES = 45

    /** object_id(16)+author(16)+revision(8)+modified_at(8)+kind(1)+
     *  state(1)+content_hash(32). */
    private const val ENTRY_BYTES = 82

    fun encode(delta: CircleIndexDelta): ByteArray {
        // The writer is sized to the exact output length; for two entries that is 45 + 2 * 82 =
        // 209 bytes.
        val w = IndexWriter(HEADER_BYTES + ENTRY_BYTES * delta.entries.size)
        w.u8(MAGIC_1)
        w.u8(MAGIC_2)
        w.u8(VERSION)
        w.bytes(delta.circleId.copyBytes())
        w.i64(delta.epoch)
        w.bytes(delta.senderDeviceSerial.copyBytes())
        w.u16(delta.entries.size)
        for (entry in delta.entries) {
            w.bytes(entry.objectId.copyBytes())
            w.bytes(entry.authorDeviceSerial.copyBytes())
            w.i64(entry.revision)
            w.i64(entry.modifiedAtMs)
            w.u8(entry.kind.wire)
            w.u8(entry.state.wire)
            w.bytes(entry.copyContentHash())
        }
        return w.result()
    }

    fun decode(raw: ByteArray): CircleIndexDelta? = try {
        val r = IndexReader(raw)
        // The || short-circuits, so reading stops at the first prefix byte that does not match.
        if (r.u8() != MAGIC_1 || r.u8() != MAGIC_2 || r.u8() != VERSION) {
            null
        } else {
            val circleId = CircleId(r.bytes(16))
            val epoch = r.i64()
            val sender = DeviceSerial(r.bytes(16))
            val count = r.u16()
            // A 16-bit count can exceed the 512-entry limit; such a count is refused here, before
            // the list is allocated.
            if (count !in 0..512) {
                null
            } else {
                val entries = ArrayList<CircleIndexEntry>(count)
                repeat(count) {
                    val objectId = CircleIndexObjectId(r.bytes(16))
                    val author = DeviceSerial(r.bytes(16))
                    val revision = r.i64()
                    val modifiedAtMs = r.i64()
                    // return@decode leaves the whole function with null from inside the inline
                    // repeat block.
                    val kind = CircleIndexKind.fromWire(r.u8()) ?: return@decode null
                    val state = CircleIndexState.fromWire(r.u8()) ?: return@decode null
                    val contentHash = r.bytes(32)
                    entries.add(
                        CircleIndexEntry(
                            objectId,
                            author,
                            revision,
                            modifiedAtMs,
                            kind,
                            state,
                            contentHash,
                        ),
                    )
                }
                // Bytes left after the last entry make the input invalid; the delta constructor
                // then re-checks ordering and limits.
                if (!r.isAtEnd) null else CircleIndexDelta(circleId, epoch, sender, entries)
            }
        }
    } catch (_: IllegalArgumentException) {
        null
    } catch (_: IndexOutOfBoundsException) {
        null
    }
}
