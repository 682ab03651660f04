/*
 * Pairs the device and runs a contacts sync. Any failure other than cancellation becomes a FAILED
 * outcome instead of being thrown.
 */
package app.renbero.sync

import app.renbero.account.ContactsSyncStatus
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ContactsSyncContext.contactsSyncFallback(): ContactsSyncOutcome = try {
    client.pairDevice(accountId)
    ContactsSyncer(
        accountId,
        identityKeys.signingPublicKey(),
        remoteClient,
        accountStore,
        callHistoryStore,
        this,
        identityKeys::signWithIdentity,
        remoteEventPredicate,
        syncStore,
    ).syncContacts()
} catch (cause: CancellationException) {
    // Cancellation is rethrown so that coroutine cancellation still propagates.
    throw cause
} catch (exception: Exception) {
    // The exception text is cut to 180 characters; a default message is used when the text is
    // missing or blank.
    ContactsSyncOutcome(
        ContactsSyncStatus.FAILED,
        0L,
        callHistoryStore.calls().size,
        0,
        0,
        0,
        exception
            .message
            ?.takeIf { message ->
                message.isNotBlank()
            }?.take(180)
            ?: "Не удалось синхронизировать контакты и имена.",
    )
}
