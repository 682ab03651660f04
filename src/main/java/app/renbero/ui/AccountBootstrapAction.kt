/*
 * Runs one account sync pass on the IO dispatcher. It fetches the timeline, loads attachment data
 * from that result, and syncs contacts. It then runs the timeline sign-and-sync step if
 * enabledFlow is set, and the attachment steps if contactsFlow is set. Their non-null messages are
 * joined into statusFlow, and all three outcomes are returned, with null for each skipped step.
 * attachmentNetwork supplies the network type that the attachment policy receives.
 */
package app.renbero.ui

import android.content.Context
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import app.renbero.sync.AccountSyncSession
import app.renbero.account.AttachmentNetwork
import app.renbero.sync.AttachmentSyncOutcome
import app.renbero.sync.AttachmentSyncPolicy
import app.renbero.sync.AttachmentSyncSession
import app.renbero.sync.ContactsSyncContext
import app.renbero.sync.ContactsSyncOutcome
import app.renbero.sync.FetchTimelineCoroutine
import app.renbero.sync.SignAndSyncCoroutine
import app.renbero.sync.TimelineSyncOutcome
import app.renbero.sync.contactsSyncFallback
import app.renbero.sync.collectPendingAttachments
import app.renbero.sync.loadAttachmentBlob
import app.renbero.sync.runAttachmentSyncTask
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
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
    val session = AccountSyncSession(
        context,
        chatApp.identity,
        keyClient,
        chatApp.conversationStore,
        accountId,
        enabledFlow.value,
    )
    // A failed fetch yields null rather than aborting the pass. Later steps then fall back to a
    // count of 0.
    val remoteEventApplier = runCatching { withContext(Dispatchers.IO) { FetchTimelineCoroutine(session).fetch() } }.getOrNull()
    val bootstrapSession = AttachmentSyncSession(
        context,
        chatApp.identity,
        keyClient,
        chatApp.fileTransferManager,
        chatApp.fileTransferManager.vault,
        accountId,
        AttachmentSyncPolicy(contactsFlow.value, false),
        attachmentNetwork(context),
    )
    // This is also null on failure. Contacts sync then uses the fetch result instead, and the
    // attachment task gets an accepted count of 0.
    val contactsFilter = runCatching { withContext(Dispatchers.IO) { loadAttachmentBlob(bootstrapSession, remoteEventApplier) } }.getOrNull()
    val contactsOutcome = withContext(Dispatchers.IO) {
        // Unlike the earlier steps, a failure here is not caught. It leaves the function before
        // statusFlow is written.
        ContactsSyncContext(context, keyClient, accountId, chatApp.meshEngine, contactsFilter ?: remoteEventApplier).contactsSyncFallback()
    }
    val timelineOutcome = if (!enabledFlow.value) null else withContext(Dispatchers.IO) {
        // Passes the number of events the fetch applied, or 0 when the fetch failed.
        SignAndSyncCoroutine(session, remoteEventApplier?.appliedCount ?: 0).signAndSync()
    }
    // With the files flag off, no attachment work runs and the third element is null.
    val attachmentOutcome = if (!contactsFlow.value) null else withContext(Dispatchers.IO) {
        // Collection finishes before the sync task starts, within the same IO block.
        collectPendingAttachments(bootstrapSession)
        runAttachmentSyncTask(bootstrapSession, contactsFilter?.acceptedCount ?: 0)
    }
    // Null messages drop out. For example, messages "A", null and "C" become "A\nC".
    statusFlow.value = listOfNotNull(contactsOutcome.message, timelineOutcome?.message, attachmentOutcome?.message).joinToString("\n")
    return Triple(contactsOutcome, timelineOutcome, attachmentOutcome)
}

// Mobile data when the active network carries cellular, else Wi-Fi (the files sync policy asks which).
internal fun attachmentNetwork(context: Context): AttachmentNetwork {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    // If the service or the active network's capabilities are unavailable, the check is not true
    // and the result is WIFI.
    val capabilities = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
    return if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) AttachmentNetwork.CELLULAR else AttachmentNetwork.WIFI
}
