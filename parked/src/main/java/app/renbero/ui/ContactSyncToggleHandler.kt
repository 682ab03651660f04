/*
 * Handles the contact-sync switch. Each call with the new on/off value stores it in the UI state
 * and passes it to the settings prefs under a fixed key. Turning it off posts a status message.
 * Turning it on, when an account id is known, sets syncing and launches syncAccountContacts in the
 * given scope. All result, progress and message states are passed straight through to that
 * coroutine; the handler itself only ever sets syncing to true.
 */
package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements (Boolean) -> Unit, so an instance can be passed anywhere a plain toggle callback is
 * expected.
 */
private class ContactSyncToggleHandler(
    private val app: RenbeRoApp,
    private val scope: CoroutineScope,
    private val contactSyncEnabled: MutableState<Boolean>,
    private val syncMessage: MutableState<String?>,
    private val accountState: MutableState<AccountUiState>,
    private val syncing: MutableState<Boolean>,
    private val context: Context,
    private val contactSyncService: ContactSyncService,
    private val contactsResult: MutableState<*>,
    private val namesResult: MutableState<*>,
    private val matchesResult: MutableState<*>,
    private val errorResult: MutableState<*>,
    private val summaryResult: MutableState<*>,
    private val progressCount: MutableState<*>,
    private val totalCount: MutableState<*>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Updated first, so the switch reflects the new value even when no sync starts below.
        contactSyncEnabled.value = enabled
        org.bouncycastle.jcajce.provider.digest.a_2.m(app.settings.prefs, "account_contacts_sync_v1", enabled)
        if (!enabled) {
            syncMessage.value = "\u0421\u0438\u043d\u0445\u0440\u043e\u043d\u0438\u0437\u0430\u0446\u0438\u044f \u043a\u043e\u043d\u0442\u0430\u043a\u0442\u043e\u0432 \u0438 \u0438\u043c\u0451\u043d \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0430."
        } else {
            val accountId = accountState.value.accountId
            // With no account id, enabling only stores the flag: no sync is launched and syncing
            // is left unchanged.
            if (accountId != null) {
                // Set on the calling thread before launching, so it is already true when the
                // coroutine begins.
                syncing.value = true
                scope.launch {
                    syncAccountContacts(
                        accountId,
                        context,
                        app,
                        contactSyncService,
                        contactsResult,
                        namesResult,
                        matchesResult,
                        syncMessage,
                        errorResult,
                        summaryResult,
                        progressCount,
                        totalCount,
                        syncing,
                    )
                }
            }
        }
    }
}
