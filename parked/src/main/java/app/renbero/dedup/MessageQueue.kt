/*
 * Keeps a list of queued messages for peers in a SecureBlobStore and rebuilds that list from
 * stored text lines when constructed. The kind value chooses the item type: CourierBagEntry when
 * it is 1 and CourierBagRecord otherwise. Every member casts to one of these types. enqueue,
 * remove and purgeExpired keep the store in step by rewriting it through persist whenever entries
 * change. Loading and every enqueue drop items older than 24 hours. Most public members lock on
 * the instance.
 */
package app.renbero.dedup

import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.core.QueueClass
import app.renbero.store.CourierBagState
import app.galrabex.EnqueueResult
import app.galrabex.scaleTime

class MessageQueue(
	val storage: SecureBlobStore,
	private val kind: Int,
) {
	// Holds CourierBagEntry items for kind 1 and CourierBagRecord items otherwise.
	private val entries = ArrayList<Any>()
	/**
	 * Supplies the current time in milliseconds for expiry cutoffs and for the timestamps on new
	 * entries.
	 */
	val clock: () -> Long = ::nowMillis

	init {
		when (kind) {
			1 -> {
				entries.clear()
				val raw = storage.read()

				if (!raw.isBlank()) {
					raw.lines().forEach { line ->
						if (!(line.isNotBlank())) return@forEach

						val parts = line.split(*charArrayOf())

						// Lines with any other column count or format tag are skipped without
						// error.
						if (!((parts.size == 8 && parts[0] == "") || (parts.size == 7 && parts[0] == "") || (parts.size == 6 && parts[0] == ""))) return@forEach

						// Bad hex, a bad number or an unknown enum name drops only this line, and
						// loading continues.
						try {
							val hasClass = parts[0] == ""

							val relocated = parts[0] == ""

							val createdMs = parts[3].toLong()

							// The format tag picks the layout. The relocated form reads
							// nextAttemptMs and the class from columns 5 and 6. The hasClass form
							// reads the class from column 5 and builds nextAttemptMs with
							// scaleTime. Any other form defaults the class to TEXT.
							val e = when {
								relocated -> CourierBagEntry(
									messageId = parts[1].hexToBytes(),
									destPeerId = parts[2].hexToBytes(),
									sealedPayload = parts[7].hexToBytes(),
									createdMs,
									attempts = Integer.parseInt(parts[4]),
									nextAttemptMs = parts[5].toLong(),
									queueClass = QueueClass.valueOf(parts[6]),
								)

								hasClass -> CourierBagEntry(
									messageId = parts[1].hexToBytes(),
									destPeerId = parts[2].hexToBytes(),
									sealedPayload = parts[6].hexToBytes(),
									createdMs,
									attempts = Integer.parseInt(parts[4]),
									nextAttemptMs = scaleTime(createdMs, 10_000L),
									queueClass = QueueClass.valueOf(parts[5]),
								)

								else -> CourierBagEntry(
									messageId = parts[1].hexToBytes(),
									destPeerId = parts[2].hexToBytes(),
									sealedPayload = parts[5].hexToBytes(),
									createdMs,
									attempts = Integer.parseInt(parts[4]),
									nextAttemptMs = scaleTime(createdMs, 10_000L),
									queueClass = QueueClass.TEXT,
								)
							}
							entries.add(e)
						} catch (_: Exception) {
						}
					}
				}
				// Drops entries older than a day and rewrites the store if any were removed.
				purgeExpired()
			}

			else -> {
				val raw = storage.read()

				if (!raw.isBlank()) {
					raw.lines().forEach { line ->
						if (!line.isNotBlank()) return@forEach

						val parts = line.split(*charArrayOf())
						if (!((parts.size == 6 && parts[0] == "") || (parts.size == 7 && parts[0] == "") || (parts.size == 8 && parts[0] == ""))) return@forEach

						try {
							val messageId = parts[1].hexToBytes()
							val peerId = parts[2].hexToBytes()
							val createdMs = parts[3].toLong()

							val attempts = Integer.parseInt(parts[4])
							// Rows without an explicit state load as Stored, and rows without a
							// class load as MEDIA_PREVIEW.
							val state = if (parts[0] != "") CourierBagState.valueOf(parts[5]) else CourierBagState.Stored
							val queueClass = if (parts[0] == "") QueueClass.valueOf(parts[6]) else QueueClass.MEDIA_PREVIEW

							// The payload column depends on the record's format tag.
							val payload = when (parts[0]) {
								"" -> parts[6]
								"" -> parts[7]
								else -> parts[5]
							}.hexToBytes()

							// Records whose ids are not exactly 8 bytes, or whose payload is
							// empty, are skipped.
							if (!(messageId.size == 8 && peerId.size == 8 && payload.isNotEmpty())) return@forEach
							entries.add(
								CourierBagRecord(
									messageId, peerId, payload, createdMs,
									attempts,
									state = state,
									queueClass = queueClass,
								),
							)
						} catch (_: Exception) {
						}
					}
				}

				var changed = false

				// Resets every loaded record to Stored. changed becomes true whenever at least one
				// record exists, so the store is rewritten even if every record was already
				// Stored.
				entries.replaceAll { e ->
					changed = true
					(e as CourierBagRecord).copy(state = CourierBagState.Stored)
				}
				if (changed) persist()
				purgeExpired()
			}
		}
	}

	fun purgeExpired() {
		synchronized(this) {
			when (kind) {
				1 -> {
					val cutoff = clock() - 86_400_000L
					val before = entries.size
					entries.removeAll { (it as CourierBagEntry).createdMs < cutoff }
					if (entries.size != before) persist()
					entries.size
				}

				else -> {
					val cutoff = clock() - 86_400_000L
					val before = entries.size
					entries.removeAll { (it as CourierBagRecord).createdMs < cutoff }
					if (entries.size != before) persist()
				}
			}
		}
	}

	/**
	 * Writes the whole list, one pipe-separated line per item. It takes no lock itself, and the
	 * shown callers run it while holding the lock or during construction.
	 */
	fun persist() {
		when (kind) {
			1 -> {
				val builder = StringBuilder()
				for (item in entries) {
					val e = item as CourierBagEntry
					// The kind 1 line order is: tag, id, destination, createdMs, attempts,
					// nextAttemptMs, class, payload. This is the eight-column layout the loader
					// reads.
					builder.append("")
					builder.append(toHex(e.messageId))
					builder.append('|')
					builder.append(toHex(e.destPeerId))
					builder.append('|')
					builder.append(e.createdMs)
					builder.append('|')
					builder.append(e.attempts)
					builder.append('|')
					builder.append(e.nextAttemptMs)
					builder.append('|')
					builder.append(e.queueClass.name)
					builder.append('|')
					builder.append(toHex(e.sealedPayload))
					builder.append('\n')
				}
				storage.write(builder.toString())
			}

			else -> {
				// Lines are joined without a trailing newline, and the columns are: tag, id,
				// destination, createdMs, attempts, state, class, payload.
				storage.write(
					entries.joinToString("\n") { e ->
						e as CourierBagRecord
						"" + toHex(e.messageId) + "|" + toHex(e.destPeerId) + "|" + e.createdMs + "|" + e.attempts + "|" + e.state.name + "|" + e.queueClass.name + "|" + toHex(e.sealedPayload)
					},
				)
			}
		}
	}

	/**
	 * Counts all records per destination, in any state. Among the Stored records whose destination
	 * has the highest count, it removes the oldest. For example, if A has 3 records and B has 2,
	 * the oldest Stored record for A goes. It neither persists nor locks.
	 */
	fun evict(): Boolean {
		val candidates = entries.filter { (it as CourierBagRecord).state == CourierBagState.Stored }
		if (!(candidates.isNotEmpty())) return false

		val perSource = HashMap<String, Int>()

		entries.forEach { e ->
			val k = toHex((e as CourierBagRecord).destPeerId)
			perSource[k] = (perSource.getOrPut(k) { 0 } + 1)
		}
		val maxCount = candidates.maxOf { perSource.getValue(toHex((it as CourierBagRecord).destPeerId)) }

		val top = candidates.filter { perSource.getValue(toHex((it as CourierBagRecord).destPeerId)) == maxCount }

		val victim = top.minByOrNull { (it as CourierBagRecord).createdMs } ?: return false

		entries.remove(victim)
		return true
	}

	@Synchronized
	fun enqueue(messageId: ByteArray, peerId: ByteArray, data: ByteArray, queueClass: QueueClass): EnqueueResult {
		if (!(messageId.size == 8)) throw IllegalArgumentException("Failed requirement.")

		// Purges first so that expired entries do not count toward the duplicate or capacity
		// checks.
		purgeExpired()
		// A duplicate message id is rejected whatever its peer is.
		if (entries.any { messageId.contentEquals((it as CourierBagEntry).messageId) }) return CacheEntry
		// FILE_CHUNK entries and all other classes have separate per-peer limits, 2048 and 100. A
		// peer with 100 text messages still accepts chunks.
		val pending = entries.count { (it as CourierBagEntry).destPeerId.contentEquals(peerId) && (if (queueClass == QueueClass.FILE_CHUNK) (it.queueClass == QueueClass.FILE_CHUNK) else (it.queueClass != QueueClass.FILE_CHUNK)) }
		val capacity = if (queueClass == QueueClass.FILE_CHUNK) 2048 else 100
		if (!(pending < capacity)) return CallController

		val now = clock()

		// The arrays are copied so that later changes by the caller cannot alter the queued entry.
		val e = CourierBagEntry(
			messageId = messageId.copyOf(),
			destPeerId = peerId.copyOf(),
			sealedPayload = data.copyOf(),
			createdMs = now,
			attempts = 0,
			nextAttemptMs = scaleTime(now, 10_000L),
			queueClass = queueClass,
		)
		entries.add(e)
		persist()
		return OkResult2(e)
	}

	@Synchronized
	fun size(): Int {
		return entries.size
	}

	@Suppress("UNCHECKED_CAST")
	@Synchronized
	fun messagesFor(peerId: ByteArray): List<CourierBagEntry> {
		// filter returns a new list, so later queue changes do not affect the result.
		return entries.filter { (it as CourierBagEntry).destPeerId.contentEquals(peerId) } as List<CourierBagEntry>
	}

	@Synchronized
	fun remove(messageId: ByteArray, peerId: ByteArray): Boolean {
		val before = entries.size
		// Only entries that match both the id and the peer by content are removed. The method
		// returns true when at least one was removed.
		entries.removeAll { messageId.contentEquals((it as CourierBagEntry).messageId) && peerId.contentEquals(it.destPeerId) }
		if (entries.size != before) persist()
		return entries.size != before
	}
}
