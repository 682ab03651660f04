package app.renbero.ui

import android.content.Context
import app.renbero.RenbeRoApp
import app.renbero.calls.CallHistoryStore
import app.renbero.dedup.ArchiveStore
import app.renbero.sync.AccountSyncSession
import app.renbero.sync.AccountSyncStore
import app.renbero.sync.AttachmentBlobLoader
import app.renbero.sync.AttachmentSyncOutcome
import app.renbero.sync.AttachmentSyncTask
import app.renbero.sync.ContactsSyncFallback
import app.renbero.sync.ContactsSyncInput
import app.renbero.sync.ContactsSyncOutcome
import app.renbero.sync.FetchTimelineCoroutine
import app.renbero.sync.PendingAttachmentCollector
import app.renbero.sync.SignAndSyncCoroutine
import app.renbero.sync.TimelineSyncOutcome
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AccountBootstrapAction(
    accountId: String,
    context: Context,
    chatApp: RenbeRoApp,
    keyClient: RenbeRoMainActivity.AccountKeyClient,
    enabledFlow: MutableState<Boolean>,
    contactsFlow: MutableState<Boolean>,
    statusFlow: MutableState<String?>,
): Triple<ContactsSyncOutcome, TimelineSyncOutcome?, AttachmentSyncOutcome?> {
    // Both timeline steps share this session; the enabled flag is read once here and again before
    // signing.
    val session = AccountSyncSession(
        context,
        chatApp.identityKeys(),
        keyClient,
        chatApp.messageStore(),
        chatApp.reactionStore(),
        chatApp.meshNode(),
        accountId,
        enabledFlow.readBoolean(),
    )
    // A failed timeline fetch yields null rather than aborting bootstrap; later steps fall back to
    // zero applied events.
    val remoteEventApplier = runCatching { withContext(Dispatchers.IO) { FetchTimelineCoroutine(session) } }.getOrNull()
    val bootstrapSession = buildTransferSession(
        context,
        chatApp,
        keyClient,
        statusFlow,
        accountId,
        contactsFlow.readEnabledFlag(),
    )
    // Also null on failure; contacts sync then uses the timeline result instead.
    val contactsFilter = runCatching { withContext(Dispatchers.IO) { AttachmentBlobLoader(bootstrapSession, remoteEventApplier) } }.getOrNull()
    val appContext = context.applicationContext
    // Built on the caller's dispatcher; only the sync itself runs on IO.
    val contactsInput = ContactsSyncInput(
        keys = chatApp.identityKeys(),
        client = keyClient,
        sub = accountId,
        value = contactsFilter ?: remoteEventApplier,
        account = CallHistoryStore().also {
            it.base = chatApp.meshNode()
            it.value = ArchiveStore.archives.open(appContext, "renbero_account_contacts_secure")
        },
        primaryStore = AccountSyncStore(2, appContext, accountId),
        secondaryStore = AccountSyncStore(0, appContext, accountId),
    )
    val contactsOutcome = withContext(Dispatchers.IO) {
        ContactsSyncFallback(contactsInput)
    }
    // Skipped when the flag is off, giving a null timeline outcome; applied count defaults to 0 if
    // the fetch failed.
    val timelineOutcome = if (!enabledFlow.readBoolean()) null else withContext(Dispatchers.IO) { SignAndSyncCoroutine(session, remoteEventApplier?.appliedCount ?: 0) }
    // With the contacts flag off, no attachment work runs and the third element is null.
    if (!contactsFlow.readEnabledFlag()) return Triple(
        contactsOutcome,
        timelineOutcome,
        null,
    )
    // Pending attachments are collected before the sync task runs on the same session.
    withContext(Dispatchers.IO) { PendingAttachmentCollector(bootstrapSession) }
    val attachmentOutcome =
        withContext(Dispatchers.IO) { AttachmentSyncTask(bootstrapSession, contactsFilter?.acceptedCount ?: 0) }
    return Triple(contactsOutcome, timelineOutcome, attachmentOutcome)
}
