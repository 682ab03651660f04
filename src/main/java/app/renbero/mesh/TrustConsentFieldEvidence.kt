/*
 * Counts event names from a fixed allow-list in memory and rewrites a small JSON file of all
 * counts in the app's files directory after each counted event. Events outside the list, and every
 * event while enabled is false, are ignored. Each write goes to a temporary file first and is then
 * moved over the output, falling back to a non-atomic replace if the atomic move throws.
 */
package app.renbero.mesh

import android.content.Context
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

internal class TrustConsentFieldEvidence(context: Context) {
    // Closed metric-only recorder: no file is created while [enabled] is false.
    private val directory = context.filesDir
    private val enabled = false
    private val output = File(directory, OUTPUT_FILE)
    private val temporary = File(directory, "$OUTPUT_FILE.tmp")
    private val counters = linkedMapOf<String, Int>()

    @Synchronized
    fun record(event: String) {
        if (!enabled || event !in ALLOWED_EVENTS) return
        // The count stops at Int.MAX_VALUE instead of wrapping, because the old value is capped at
        // MAX_VALUE - 1 before one is added.
        counters[event] = (counters[event] ?: 0).coerceAtMost(Int.MAX_VALUE - 1) + 1
        // A failed write is swallowed, but the in-memory count has still gone up, and the next
        // event rewrites the full set.
        runCatching { persist() }
    }

    // Writes to a temporary file first, then moves it over the output.
    private fun persist() {
        // Keys are sorted, so the output is stable, for example
        // {"schema":1,"counters":{"launch":2}}.
        val body = counters.toSortedMap().entries.joinToString(",") { (key, value) ->
            "\"$key\":$value"
        }
        temporary.writeText("{\"schema\":1,\"counters\":{$body}}\n")
        try {
            Files.move(temporary.toPath(), output.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
        } catch (_: Exception) {
            Files.move(temporary.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    companion object {
        const val ENABLE_MARKER = "trust-consent-field.enabled"
        const val OUTPUT_FILE = "trust-consent-field-evidence.json"
        private val ALLOWED_EVENTS = setOf(
            "launch", "request_created", "accept_sas_created", "accept_qr_created",
            "proof_ack_created", "grant_activated", "decline_created", "revoke_created",
            "request_received", "accept_received", "proof_ack_received", "grant_received",
            "decline_received", "revoke_received", "chat_denied", "files_denied",
        )
    }
}
