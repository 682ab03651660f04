package app.renbero.ui

import android.content.Context
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import app.renbero.sync.AccountSyncSession
import app.renbero.sync.AttachmentSyncOutcome
import app.renbero.sync.ContactsSyncContext
import app.renbero.sync.ContactsSyncOutcome
import app.renbero.sync.FetchTimelineCoroutine
import app.renbero.sync.SignAndSyncCoroutine
import app.renbero.sync.TimelineSyncOutcome
import app.renbero.sync.contactsSyncFallback
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AccountBootstrapAction(
    accountId: String,
    context: Context,
    chatApp: RenbeRoApp,
    keyClient: AccountApi,
    enabledFlow: MutableState<Boolean>,
    contactsFlow: MutableState<Boolean>,
    statusFlow: MutableState<String?>,
): Triple<ContactsSyncOutcome, TimelineSyncOutcome?, AttachmentSyncOutcome?> {
    // Both timeline steps share this session; the enabled flag is read once here and again before
    // signing.
    val session = AccountSyncSession(
        context,
        chatApp.identity,
        keyClient,
        chatApp.conversationStore,
        accountId,
        enabledFlow.value,
    )
    // A failed timeline fetch yields null rather than aborting bootstrap; later steps fall back to
    // zero applied events.
    val remoteEventApplier = runCatching { withContext(Dispatchers.IO) { FetchTimelineCoroutine(session).fetch() } }.getOrNull()
    val contactsOutcome = withContext(Dispatchers.IO) {
        ContactsSyncContext(context, keyClient, accountId, chatApp.meshEngine, remoteEventApplier).contactsSyncFallback()
    }
    // Skipped when the flag is off, giving a null timeline outcome; applied count defaults to 0 if
    // the fetch failed.
    val timelineOutcome = if (!enabledFlow.value) null else withContext(Dispatchers.IO) {
        SignAndSyncCoroutine(session, remoteEventApplier?.appliedCount ?: 0).signAndSync()
    }
    // Files sync (AttachmentSyncTask) is not in the build yet: no attachment outcome.
    statusFlow.value = listOfNotNull(contactsOutcome.message, timelineOutcome?.message).joinToString("\n")
    return Triple(contactsOutcome, timelineOutcome, null)
}
