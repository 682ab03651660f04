/*
 * Pairs the session's device and then runs a timeline sync, capped by limit, through a
 * TimelineSyncer built from the session's engine, queues, stores and key functions. Any failure
 * other than cancellation becomes a FAILED outcome that carries a short message.
 */
package app.renbero.sync

import app.renbero.account.TimelineSyncStatus
import kotlin.coroutines.cancellation.CancellationException

/**
 * Pairs the device of [repository] and runs a timeline sync, turning any
 * failure into a [TimelineSyncStatus.FAILED] outcome.
 */
internal class SignAndSyncCoroutine(
    private val repository: AccountSyncSession,
    private val limit: Int
) {
    internal suspend fun signAndSync(): TimelineSyncOutcome =
        try {
            // Pairing runs first, so if it throws, no syncer is built and the catch below builds
            // the failed outcome.
            repository.client.pairDevice(repository.accountId)
            TimelineSyncer(
                repository.accountId,
                repository.keys.signingPublicKey(),
                repository.engine,
                repository.outbox,
                repository.relayClient,
                repository.eventStore,
                repository::deriveTimelineKey,
                repository.keys::signWithIdentity,
                repository.syncEnabled,
                repository.inbox,
                limit
            ).syncTimeline()
        } catch (cause: CancellationException) {
            // CancellationException is an Exception, so without this branch the general catch
            // would swallow coroutine cancellation.
            throw cause
        } catch (error: Exception) {
            // All counts are zero and limit is echoed back. The message is the exception's own
            // text cut to 180 characters, or the fixed fallback when it is null or blank, so "   "
            // falls back.
            TimelineSyncOutcome(
                TimelineSyncStatus.FAILED,
                0L,
                0,
                0,
                0,
                limit,
                error.message?.takeIf(String::isNotBlank)?.take(180)
                    ?: "Не удалось синхронизировать историю сообщений."
            )
        }
}
