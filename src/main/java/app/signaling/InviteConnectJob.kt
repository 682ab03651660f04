/*
 * Runs one connection attempt from the invite input in the link state. A pairing invite is parsed
 * strictly; if it passes, its identity key is stored as base64url and its signaling text is used.
 * The session then connects, reports CONNECTING and fetches the network route before announcing
 * the SAS.
 */
package app.signaling

import android.util.Base64
import app.browser.BrowserPairingInvite
import app.renbero.internal.Keys
import app.renbero.online.AndroidBrowserLinkPhase
import app.renbero.online.WebRtcNetworkRoute

internal class InviteConnectJob(
    private val link: BrowserLinkManager,
) {
    suspend operator fun invoke(generation: Long) {
        val input = link.stateFlow.value.inviteInput
        // Expected form: "renbero-pair-v1:<32-byte key, base64url>.<invite text, base64url>"
        val invite: BrowserPairingInvite? = run {
            // Leading or trailing whitespace makes the input fail rather than being trimmed.
            if (input != input.trim() || !input.startsWith("renbero-pair-v1:")) return@run null
            val parts = input.removePrefix("renbero-pair-v1:").split('.')
            // 32 bytes in unpadded base64 take ceil(32 * 4 / 3) = 43 characters, so a key of any
            // other length fails before decoding.
            if (parts.size != 2 || parts[0].length != 43) return@run null
            val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
            val key = runCatching { Base64.decode(parts[0], flags) }.getOrNull() ?: return@run null
            val payload = runCatching { Base64.decode(parts[1], flags) }.getOrNull()
            if (payload == null || key.size != 32) return@run null
            if (key.all { it == 0.toByte() }) return@run null
            if (payload.size !in 1..8192) return@run null
            val text = runCatching {
                payload.decodeToString(0, payload.size, throwOnInvalidSequence = true)
            }.getOrNull()
            // The text must be valid UTF-8 with no NUL character, and any failure, including the
            // invite constructor throwing, gives null.
            if (text == null || text.contains('\u0000')) return@run null
            runCatching { BrowserPairingInvite(text, key) }.getOrNull()
        }
        if (invite != null) {
            val state = link.stateFlow
            state.value = state.value.copy(
                browserKey = Base64.encodeToString(
                    invite.identityPublicKey,
                    Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
                ),
            )
        }
        // Input that is not a valid invite is sent unchanged, so only blank input is refused here.
        val inviteText = invite?.signalingInvite ?: input
        if (inviteText.isBlank()) {
            throw IllegalArgumentException("empty invite")
        }
        // The browser's key from the invite, else the identity code typed here.
        val session = link.connectSession(generation, link.stateFlow.value.browserKey.takeIf { it.isNotEmpty() }?.let(Keys::decodeBase64UrlKey))
        val linkSession = session.connect(inviteText)
        // connect suspends, and if a newer attempt began meanwhile, attemptSeq has moved on and
        // this attempt stops with EngineClosedException.
        if (generation != link.attemptSeq) {
            throw EngineClosedException.INSTANCE
        }
        link.showLinkPhase(linkSession.generation, AndroidBrowserLinkPhase.CONNECTING, "")
        // The session must still be registered for the generation.
        if (session.sessions[linkSession.generation] == null) {
            throw IllegalArgumentException("stale browser/native session")
        }
        val route: WebRtcNetworkRoute = session.getNetworkRoute(linkSession.generation)
        if (generation != link.attemptSeq) {
            throw EngineClosedException.INSTANCE
        }
        link.onSasReady(linkSession.generation, route)
    }
}
