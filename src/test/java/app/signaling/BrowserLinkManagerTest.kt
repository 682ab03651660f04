package app.signaling

import android.os.Looper
import android.util.Base64
import app.browser.AuthTokenVerifier
import app.browser.BrowserNativeCrypto
import app.browser.BrowserNativeSignals
import app.browser.BrowserReconnectRegistry
import app.browser.BrowserRendezvousHttpClient
import app.browser.OpenedSignal
import app.browser.RateLimiter
import app.browser.RendezvousExchange
import app.browser.RendezvousEnvelope
import app.call.mailbox.CallId
import app.call.mailbox.CallInviteSignal
import app.call.mailbox.CallProtocol
import app.call.mailbox.TurnBrokerClient
import app.chat.DeviceRepository
import app.chat.ReactionStore
import app.renbero.dedup.RecordJournal
import app.renbero.dedup.SecureBlobStore
import app.chat.action.ChatAction
import app.chat.action.ChatActionCodec
import app.renbero.RenbeRoApp
import app.renbero.browser.ReconnectStore
import app.renbero.browser.SecureValueStore
import app.renbero.crypto.Ed25519Keys
import app.renbero.online.AndroidBrowserLinkPhase
import app.renbero.shared.call.CallSignalMedium
import app.renbero.shared.chat.ChatActionKind
import app.renbero.shared.online.BrowserNativeApplicationKind
import app.renbero.shared.online.BrowserRendezvousExchangeStatus
import app.renbero.shared.online.BrowserTextHandleResult
import app.renbero.start.AppTestRunner
import app.renbero.transport.SignalingTransport
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.security.MessageDigest
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.relay.RelayStub
import stubs.webrtc.LoopbackWebRtc

/**
 * The phone's browser link through BrowserLinkManager: it makes the pairing invite, a browser (here
 * a NativeSignalSession of its own) answers through the relay stand-in's mailbox, both show the same
 * comparison code, both confirm it, and a signed chat action from the phone crosses the data channel;
 * the other way round, the phone connects to an invite the browser made.
 */
@RunWith(AppTestRunner::class)
class BrowserLinkManagerTest {
    companion object {
        lateinit var relay: RelayStub

        @BeforeClass @JvmStatic fun start() {
            relay = RelayStub(0, Files.createTempDirectory("relay").toFile())
            relay.trustFromThisJvm()
            // TLS sets itself up once per JVM; here, before Robolectric puts Conscrypt first.
            (URL(relay.baseUrl() + "/api/signal").openConnection() as HttpURLConnection).responseCode
            // Replaced by one test below and set back there; stop() clears it.
            WebRtcPeerEngine.connectionSource = LoopbackWebRtc()
        }

        @AfterClass @JvmStatic fun stop() {
            WebRtcPeerEngine.connectionSource = null
            relay.close()
        }
    }

    private fun awaitPhase(manager: BrowserLinkManager, phase: AndroidBrowserLinkPhase) =
        awaitState(manager) { it.phase == phase }

    /**
     * Under Robolectric the main looper runs posted work only when idled. Each round idles it
     * before reading the state again, and gives up after 10 s showing the phase and status.
     */
    private fun awaitState(manager: BrowserLinkManager, done: (BrowserLinkState) -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done(manager.state.value)) {
            check(System.currentTimeMillis() < until) { "phase ${manager.state.value.phase}: ${manager.state.value.status}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private val app by lazy { RuntimeEnvironment.getApplication() as RenbeRoApp }
    private val phoneKey by lazy { app.identity.signingPublicKey() }
    private val seed = ByteArray(32).also(BrowserNativeCrypto.random::nextBytes)
    private val browserKey = Ed25519PrivateKeyParameters(seed, 0).generatePublicKey().encoded
    private val atBrowser = LinkedBlockingQueue<RendezvousEnvelope>()
    private val callSignals = LinkedBlockingQueue<ByteArray>()
    /**
     * URL-safe, no padding and no line breaks: the encoding of both parts of the pairing phrase.
     */
    private val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

    /** The second screen: a signal session of its own, which allows only the phone's key. */
    private val browser by lazy { NativeSignalSession(
        BrowserTextChannel(SignalingTransport(relay.baseUrl() + "/api/signal")),
        { WebRtcPeerEngine(null, arrayListOf(), it, false) },
        { seed.copyOf() }, { it.contentEquals(phoneKey) }, { atBrowser.add(it) }, false,
    ) }

    private fun manager(store: BrowserReconnectRegistry? = null): BrowserLinkManager {
        // Set on every call because each test builds its own manager.
        app.relayUrl = relay.baseUrl()
        val texts = object : BrowserTextStore {
            override fun handleText(peer: ByteArray, encoded: ByteArray, checkFreshness: Boolean, respond: (RendezvousEnvelope) -> Boolean) =
                BrowserTextHandleResult.QUEUE_FAILED
            override fun handleReceipt(peer: ByteArray, encodedReceipt: ByteArray) = BrowserTextHandleResult.QUEUE_FAILED
        }
        return BrowserLinkManager(
            app, CoroutineScope(SupervisorJob() + Dispatchers.Default), app.identity, app.conversationStore,
            ReactionStore(DeviceRepository(SecureBlobStore(RecordJournal(app, "browser_chat_actions", "chat actions", 0)) { null })),
            app.fileTransferManager, texts, { _, signal -> callSignals.add(signal) }, { false }, { false }, { true }, store, { false }, ::TurnBrokerClient, {},
        )
    }

    @Test
    fun inviteExchangeAgreesOnTheCodeAndAChatActionCrosses() {
        val manager = manager()
        // The phone will accept only the browser key given here.
        manager.setExpectedIdentityCode(Base64.encodeToString(browserKey, flags))
        manager.createInvite()
        awaitPhase(manager, AndroidBrowserLinkPhase.INVITE_READY)

        // The second screen reads the phone's key and the mailbox invite from the pairing phrase.
        val phrase = manager.state.value.invite.removePrefix("renbero-pair-v1:").split('.')
        assertArrayEquals(phoneKey, Base64.decode(phrase[0], flags))
        // connect does network I/O and blocks until the phone's offer is read, so it runs on the
        // IO dispatcher.
        val handle = runBlocking(Dispatchers.IO) { browser.connect(String(Base64.decode(phrase[1], flags))) }
        // The answer has already been posted to the mailbox, so the phone can read it now.
        manager.receiveAnswer()
        awaitPhase(manager, AndroidBrowserLinkPhase.SAS_READY)
        assertTrue(manager.state.value.sas.matches(Regex("[0-9]{6}")))
        assertEquals(browser.getSessionInfo(handle.generation)!!.sas, manager.state.value.sas)

        // Both confirm the code; the browser names its route peer id, the phone answers with its own.
        manager.confirmSas()
        assertTrue(browser.sendConfirmTranscript(handle.generation))
        val until = System.currentTimeMillis() + 5_000
        while (browser.getSessionInfo(handle.generation)?.confirmed != true) {
            check(System.currentTimeMillis() < until) { "transcript not confirmed" }
            Thread.sleep(10)
        }
        // The route peer id is the first 8 bytes of the SHA-256 of the browser's key.
        val routePeerId = MessageDigest.getInstance("SHA-256").digest(browserKey).copyOf(8)
        assertTrue(browser.sendApplication(handle.generation,
            RendezvousEnvelope(BrowserNativeApplicationKind.PEER_CONTEXT, BrowserNativeSignals.peerContextPayload(routePeerId))))
        awaitPhase(manager, AndroidBrowserLinkPhase.CONNECTED)
        // The phone answers with its own peer context.
        assertEquals(BrowserNativeApplicationKind.PEER_CONTEXT, atBrowser.poll(5, TimeUnit.SECONDS)!!.kind)

        // A reaction signed by the phone reaches the browser, addressed to its route peer id.
        val eventId = ByteArray(16).also(BrowserNativeCrypto.random::nextBytes)
        // The target message id is eight bytes of 7, which reads as "0707070707070707" in hex in
        // the store check below.
        assertTrue(manager.sendChatAction(ByteArray(8) { 7 }, ChatActionKind.REACTION_SET, "👍".toByteArray(), eventId))
        val envelope = atBrowser.poll(5, TimeUnit.SECONDS)!!
        assertEquals(BrowserNativeApplicationKind.CHAT_ACTION, envelope.kind)
        val action = ChatActionCodec.decode(envelope.payload)!!
        assertArrayEquals(routePeerId, action.recipientPeerId)
        assertEquals("👍", String(action.payload))
        // The signature covers the unsigned encoding. The action is rebuilt with an empty
        // signature so those are the bytes verified.
        assertTrue(Ed25519Keys.verify(phoneKey, ChatActionCodec.encodeUnsigned(
            ChatAction(action.eventId, action.targetMessageId, action.actorPeerId, action.recipientPeerId,
                action.timestampMs, action.kind, action.payload, ByteArray(0))), action.signature))
        // The phone keeps the reaction it sent in its chat-action store.
        assertTrue(DeviceRepository.hasReaction(manager.signatureVerifier.repository, DeviceRepository.toHex(routePeerId),
            DeviceRepository.toHex(action.actorPeerId), "0707070707070707", "👍"))
        manager.close()
        browser.close()
    }

    @Test
    fun aCallSignalBeforeThePeerContextFailsTheLinkAndReachesNoCall() {
        val manager = manager()
        manager.setExpectedIdentityCode(Base64.encodeToString(browserKey, flags))
        manager.createInvite()
        awaitPhase(manager, AndroidBrowserLinkPhase.INVITE_READY)
        val phrase = manager.state.value.invite.removePrefix("renbero-pair-v1:").split('.')
        val handle = runBlocking(Dispatchers.IO) { browser.connect(String(Base64.decode(phrase[1], flags))) }
        manager.receiveAnswer()
        awaitPhase(manager, AndroidBrowserLinkPhase.SAS_READY)
        manager.confirmSas()
        assertTrue(browser.sendConfirmTranscript(handle.generation))
        val until = System.currentTimeMillis() + 5_000
        while (browser.getSessionInfo(handle.generation)?.confirmed != true) {
            check(System.currentTimeMillis() < until) { "transcript not confirmed" }
            Thread.sleep(10)
        }
        // The browser has not named its route peer id yet, so the phone has not accepted the session.
        val invite = CallProtocol.encodeSignal(CallInviteSignal(CallId(ByteArray(16) { 1 }), CallSignalMedium.AUDIO, "v=0\r\n"))
        assertTrue(browser.sendApplication(handle.generation, RendezvousEnvelope(BrowserNativeApplicationKind.CALL_SIGNAL, invite)))
        awaitPhase(manager, AndroidBrowserLinkPhase.ERROR)
        // Nothing may reach the call handler: after a 1 s wait the queue is still empty.
        assertEquals(null, callSignals.poll(1, TimeUnit.SECONDS))
        manager.close()
        browser.close()
    }

    @Test
    fun theBrowsersOwnInviteConnectsToTheSameCode() {
        val manager = manager()
        // Here the browser makes the mailbox invite and the phone answers it.
        val invite = runBlocking { browser.createAnswer() }
        // The same phrase shape the phone makes, with the browser's key and invite instead.
        manager.setInviteInput("renbero-pair-v1:" + Base64.encodeToString(browserKey, flags) + "." +
            Base64.encodeToString(invite.invite.toByteArray(), flags))
        manager.connectInvite()
        // The phone has read the offer and posted its answer.
        awaitState(manager) { it.phase == AndroidBrowserLinkPhase.CONNECTING && it.generation != null }
        assertEquals(Base64.encodeToString(browserKey, flags), manager.state.value.browserKey)
        // The browser takes the answer only after it was posted.
        runBlocking(Dispatchers.IO) { browser.acceptAnswer(invite) }
        awaitPhase(manager, AndroidBrowserLinkPhase.SAS_READY)
        assertEquals(browser.getSessionInfo(invite.generation)!!.sas, manager.state.value.sas)
        manager.close()
        browser.close()
    }

    /** The phone's reconnect registry after a confirmed link: it knows the browser, and the two swapped grants. */
    private fun knownBrowser(name: String): BrowserReconnectRegistry {
        // Each side keeps its own registry in its own preferences file. Callers pass different
        // names so tests don't share state.
        fun registry(name: String, identity: ByteArray) =
            BrowserReconnectRegistry(ReconnectStore(SecureValueStore(app.getSharedPreferences(name, 0), "state")), identity)
        val store = registry(name, phoneKey)
        // The function handed to each verifier returns n random bytes.
        val phoneLink = AuthTokenVerifier(store, phoneKey, browserKey) { n -> ByteArray(n as Int).also(BrowserNativeCrypto.random::nextBytes) }
        val browserLink = AuthTokenVerifier(registry("$name-browser", browserKey), browserKey, phoneKey) { n -> ByteArray(n as Int).also(BrowserNativeCrypto.random::nextBytes) }
        assertTrue(phoneLink.tryIssue(System.currentTimeMillis(), true, true))
        assertTrue(browserLink.tryIssue(System.currentTimeMillis(), true, true))
        assertTrue(browserLink.redeem(BrowserNativeSignals.encodeGrant(phoneLink.issueGrant())))
        assertTrue(phoneLink.redeem(BrowserNativeSignals.encodeGrant(browserLink.issueGrant())))
        return store
    }

    @Test
    fun aKnownBrowserReconnectsFromItsGrants() {
        val store = knownBrowser("reconnect")
        val manager = manager(store)
        // The reconnect is made with the browser key and the timestamp that the registry kept for
        // it.
        val channel = runBlocking(Dispatchers.IO) { manager.reconnect(browserKey.copyOf(), store.findPeer(browserKey)!!.timestamp) { true } }
        // The phone offers and the browser answers (the rendezvous channel carries both: BrowserReconnectTest).
        val offer = runBlocking(Dispatchers.IO) { channel.prepareNext() }
        assertEquals(AndroidBrowserLinkPhase.CONNECTING, manager.state.value.phase)
        val answer = runBlocking(Dispatchers.IO) { browser.acceptOffer(offer.payload) }
        runBlocking(Dispatchers.IO) { channel.reconnect(offer.sequence, answer.payloadBytes) }
        // Both confirm the transcript; the link comes back without a code to compare.
        assertTrue(channel.canSend(offer.sequence))
        assertTrue(browser.sendConfirmTranscript(answer.generation))
        // subscribe is called each round, before the phase is read.
        awaitState(manager) { channel.subscribe(offer.sequence); it.phase == AndroidBrowserLinkPhase.CONNECTED }
        assertEquals(BrowserNativeApplicationKind.PEER_CONTEXT, atBrowser.poll(5, TimeUnit.SECONDS)!!.kind)
        manager.close()
        browser.close()
    }

    @Test
    fun aKnownBrowserReconnectsThroughTheRendezvous() {
        // Both sides' descriptions name the browser link, so the session counts as one that can reconnect.
        WebRtcPeerEngine.connectionSource = LoopbackWebRtc("a=tool:Sample-BrowserLink/2\r\n")
        val store = knownBrowser("rendezvous")
        // The browser's side of the relay's rendezvous channel, from the grants it kept.
        val browserStore = BrowserReconnectRegistry(ReconnectStore(SecureValueStore(app.getSharedPreferences("rendezvous-browser", 0), "state")), browserKey)
        val signals = LinkedBlockingQueue<OpenedSignal>()
        // The browser's side works from its own registry and the timestamp kept for the phone, and
        // every opened signal goes into signals.
        val exchange = RendezvousExchange(browserStore, browserKey, phoneKey, browserStore.findPeer(phoneKey)!!.timestamp, seed,
            BrowserRendezvousHttpClient(relay.baseUrl() + "/api/browser-rendezvous"), RateLimiter(), { true }) { signal, _ -> signals.add(signal as OpenedSignal) }
        // Each exchange call is spaced 260 ms after the one before.
        fun step(): BrowserRendezvousExchangeStatus { Thread.sleep(260); return exchange.exchange() }
        // The first exchange only registers the browser at the rendezvous.
        assertEquals(BrowserRendezvousExchangeStatus.REGISTERED, step())

        // The phone's registry of known browsers offers through the rendezvous; the browser answers.
        val manager = manager(store)
        manager.ensureRendezvous()
        // One 30 s deadline covers every wait that follows.
        val until = System.currentTimeMillis() + 30_000
        // Step until the phone's offer arrives through the rendezvous.
        while (signals.isEmpty()) { check(System.currentTimeMillis() < until) { "no offer" }; step() }
        val answer = runBlocking(Dispatchers.IO) { browser.acceptOffer(signals.poll()!!.payload) }
        assertTrue(exchange.queueSignal(answer.payloadBytes) { true })
        // The answer is queued; keep stepping until the exchange reports it sent.
        while (step() != BrowserRendezvousExchangeStatus.SENT) check(System.currentTimeMillis() < until) { "answer not sent" }
        // Once the phone applied the answer the data channel is up; the browser confirms the transcript.
        runBlocking(Dispatchers.IO) { browser.getNetworkRoute(answer.generation) }
        assertTrue(browser.sendConfirmTranscript(answer.generation))
        while (browser.getSessionInfo(answer.generation)?.confirmed != true) {
            check(System.currentTimeMillis() < until) { "transcript not confirmed" }
            Thread.sleep(10)
        }
        // The same route peer id: the first 8 bytes of SHA-256 over the browser's key.
        val routePeerId = MessageDigest.getInstance("SHA-256").digest(browserKey).copyOf(8)
        assertTrue(browser.sendApplication(answer.generation,
            RendezvousEnvelope(BrowserNativeApplicationKind.PEER_CONTEXT, BrowserNativeSignals.peerContextPayload(routePeerId))))
        // The owning manager finds the browser's link among the managers of its registry.
        val fingerprint = BrowserLinkManager.peerIdFingerprint(browserKey)
        while (!manager.isConnectedTo(fingerprint)) {
            check(System.currentTimeMillis() < until) { "not reconnected" }
            Thread.sleep(50)
        }
        // The browser gets a fresh reconnect grant, then the phone's route peer id.
        assertEquals(BrowserNativeApplicationKind.RECONNECT_GRANT, atBrowser.poll(5, TimeUnit.SECONDS)!!.kind)
        assertEquals(BrowserNativeApplicationKind.PEER_CONTEXT, atBrowser.poll(5, TimeUnit.SECONDS)!!.kind)
        manager.close()
        exchange.close()
        browser.close()
        WebRtcPeerEngine.connectionSource = LoopbackWebRtc()
    }

    @Test
    fun droppingAKnownBrowserRevokesItsReconnects() {
        val store = knownBrowser("drop")
        val manager = manager(store)
        // The fingerprint is given in upper case, so dropPeer accepts upper-case hex.
        manager.dropPeer(BrowserLinkManager.peerIdFingerprint(browserKey).uppercase())
        // The record stays, but it is no longer trusted and its primary payload is gone.
        assertFalse(store.findPeer(browserKey)!!.trusted)
        assertEquals(null, store.findPeer(browserKey)!!.parsePrimaryPayload())
        manager.close()
    }
}
