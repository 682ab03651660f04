package app.signaling

import app.browser.BrowserNativeCrypto
import app.browser.RendezvousEnvelope
import app.renbero.online.WebRtcNetworkRoute
import app.renbero.shared.online.BrowserNativeApplicationKind
import app.renbero.transport.SignalingTransport
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import app.renbero.start.AppTestRunner
import stubs.relay.RelayStub
import stubs.webrtc.LoopbackWebRtc

/**
 * Two sides of a browser link, each a NativeSignalSession with its own WebRTC engine: the offer and
 * answer cross the relay stand-in's mailbox, the data channel opens through the WebRTC stand-in,
 * both show the same comparison code, and once both confirmed it a message crosses each way. A
 * known browser's new offer is answered directly (as after the reconnect channel), a stranger's
 * refused.
 */
@RunWith(AppTestRunner::class)
class BrowserDataChannelTest {
    companion object {
        lateinit var relay: RelayStub

        @BeforeClass @JvmStatic fun start() {
            relay = RelayStub(0, Files.createTempDirectory("relay").toFile())
            relay.trustFromThisJvm()
            // TLS sets itself up once per JVM; here, before Robolectric puts Conscrypt first.
            (URL(relay.baseUrl() + "/api/signal").openConnection() as HttpURLConnection).responseCode
            // Every WebRtcPeerEngine built after this uses the loopback. stop() sets it back to
            // null so later classes don't inherit it.
            WebRtcPeerEngine.connectionSource = LoopbackWebRtc()
        }

        @AfterClass @JvmStatic fun stop() {
            WebRtcPeerEngine.connectionSource = null
            relay.close()
        }
    }

    /**
     * allowedPeer is a function read at each check, so two Sides can name each other's key before
     * both exist.
     */
    class Side(allowedPeer: () -> ByteArray?) {
        val seed = ByteArray(32).also(BrowserNativeCrypto.random::nextBytes)
        /**
         * Seed index 0 gives the public key the session signs with. The session gets a fresh copy
         * on every call, so this seed stays as it was.
         */
        val publicKey: ByteArray = Ed25519PrivateKeyParameters(seed, 0).generatePublicKey().encoded
        val received = LinkedBlockingQueue<RendezvousEnvelope>()
        /**
         * A presented key is accepted only if it equals allowedPeer(). A Side built with { null }
         * accepts no real key.
         */
        val session = NativeSignalSession(
            BrowserTextChannel(SignalingTransport(relay.baseUrl() + "/api/signal")),
            { WebRtcPeerEngine(null, arrayListOf(), it, false) },
            { seed.copyOf() },
            { key -> key.contentEquals(allowedPeer()) },
            { received.add(it) },
            false,
        )
    }

    /**
     * Confirmation arrives asynchronously. This checks every 10 ms and fails after 5 s with an
     * IllegalStateException.
     */
    private fun awaitConfirmed(side: Side, generation: Long) {
        val until = System.currentTimeMillis() + 5_000
        while (side.session.getSessionInfo(generation)?.confirmed != true) {
            check(System.currentTimeMillis() < until) { "transcript not confirmed" }
            Thread.sleep(10)
        }
    }

    @Test
    fun signedExchangeThroughTheRelayOpensTheDataChannelBothWays() = runBlocking {
        // lateinit lets the phone's allow-list refer to the browser before the browser exists. It
        // is read only once keys are checked.
        lateinit var browser: Side
        val phone = Side { browser.publicKey }
        browser = Side { phone.publicKey }

        val invite = phone.session.createAnswer()
        assertTrue(invite.invite.startsWith("renbero-mailbox-v1:"))
        val handle = browser.session.connect(invite.invite)
        assertEquals(WebRtcNetworkRoute.DIRECT, phone.session.acceptAnswer(invite))
        assertEquals(WebRtcNetworkRoute.DIRECT, browser.session.getNetworkRoute(handle.generation))

        val phoneInfo = phone.session.getSessionInfo(invite.generation)!!
        val browserInfo = browser.session.getSessionInfo(handle.generation)!!
        // The comparison code is exactly six decimal digits on both sides.
        assertTrue(phoneInfo.sas!!.matches(Regex("[0-9]{6}")))
        assertEquals(phoneInfo.sas, browserInfo.sas)
        // The phone learned the browser's identity key from the signed exchange alone.
        assertArrayEquals(browser.publicKey, phoneInfo.peerKey)

        // Nothing but the confirmation crosses before both sides confirmed the code.
        val early = RendezvousEnvelope(BrowserNativeApplicationKind.DURABLE_CHAT_TEXT, "early".toByteArray())
        // Before confirmation an application envelope is refused with false, not thrown.
        assertFalse(phone.session.sendApplication(invite.generation, early))
        assertTrue(phone.session.sendConfirmTranscript(invite.generation))
        assertTrue(browser.session.sendConfirmTranscript(handle.generation))
        // Both sides must be confirmed before either sends.
        awaitConfirmed(phone, invite.generation)
        awaitConfirmed(browser, handle.generation)

        assertTrue(phone.session.sendApplication(invite.generation,
            RendezvousEnvelope(BrowserNativeApplicationKind.DURABLE_CHAT_TEXT, "hello browser".toByteArray())))
        // poll returns null after 5 s, and !! turns that timeout into a failure.
        val atBrowser = browser.received.poll(5, TimeUnit.SECONDS)!!
        assertEquals(BrowserNativeApplicationKind.DURABLE_CHAT_TEXT, atBrowser.kind)
        assertEquals("hello browser", String(atBrowser.payload))

        assertTrue(browser.session.sendApplication(handle.generation,
            RendezvousEnvelope(BrowserNativeApplicationKind.CHAT_RECEIPT, "hello phone".toByteArray())))
        val atPhone = phone.received.poll(5, TimeUnit.SECONDS)!!
        assertEquals(BrowserNativeApplicationKind.CHAT_RECEIPT, atPhone.kind)
        assertEquals("hello phone", String(atPhone.payload))

        phone.session.close()
        browser.session.close()
    }

    @Test
    fun knownBrowserOffersAgainAndAStrangerIsRefused() = runBlocking {
        lateinit var browser: Side
        val phone = Side { browser.publicKey }
        browser = Side { phone.publicKey }

        // The browser offers anew; its signed offer reaches the phone over the reconnect channel.
        val offer = browser.session.createOffer()
        val answer = phone.session.acceptOffer(offer.payloadBytes)
        assertEquals(WebRtcNetworkRoute.DIRECT, browser.session.applyAnswer(offer.generation, answer.payloadBytes))
        assertEquals(WebRtcNetworkRoute.DIRECT, phone.session.getNetworkRoute(answer.generation))
        assertEquals(phone.session.getSessionInfo(answer.generation)!!.sas, browser.session.getSessionInfo(offer.generation)!!.sas)
        assertTrue(phone.session.sendConfirmTranscript(answer.generation))
        assertTrue(browser.session.sendConfirmTranscript(offer.generation))
        awaitConfirmed(phone, answer.generation)
        assertTrue(browser.session.sendApplication(offer.generation,
            RendezvousEnvelope(BrowserNativeApplicationKind.CALL_SIGNAL, "ring".toByteArray())))
        assertEquals("ring", String(phone.received.poll(5, TimeUnit.SECONDS)!!.payload))
        phone.session.close()

        // An offer signed by an identity the phone doesn't know is refused before any peer is made.
        val stranger = Side { null }
        // A fresh phone that allows only the known browser's key.
        val phoneAgain = Side { browser.publicKey }
        val strangerOffer = stranger.session.createOffer()
        // assertThrows takes a plain lambda, so the suspending acceptOffer needs its own
        // runBlocking inside it.
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { phoneAgain.session.acceptOffer(strangerOffer.payloadBytes) }
        }
        // The first phone was already closed above.
        listOf(browser, stranger, phoneAgain).forEach { it.session.close() }
    }
}
