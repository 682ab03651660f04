/*
 * Tests NoiseSessionManager by passing XX handshake messages between two managers by hand.
 * beginInitiator yields message 1, and each onHandshakeMessage returns a list of outbound actions:
 * Send carries bytes for the other side, Established carries the finished session, Failed ends the
 * attempt. The tests check the action lists in order, then check encryption, binding of a static
 * key to its claimed peer id, a fresh handshake over a live session, two peers starting at once,
 * and the signed private envelope codec.
 */
package app.renbero.crypto

import app.renbero.crypto.noise.HandshakeOutbound
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.crypto.noise.NoiseSessionManager
import app.renbero.delivery2.ReplayGuard
import app.renbero.protocol.toHex
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NoiseHandshakeTest {
    /**
     * Each peer owns a static key pair, the id derived from its public key, and a manager whose
     * handshake gate is a ReplayGuard built from gateMs, 1500 ms unless a test passes another
     * value.
     */
    private class Peer(gateMs: Long = 1500L) {
        val static = NoiseCrypto.generateKeyPair()
        val peerId: ByteArray = NoiseCrypto.peerIdFromStatic(static.publicKey)
        val manager = NoiseSessionManager(static, peerId, handshakeGate = ReplayGuard(gateMs))
    }

    @Test
    fun xxHandshakeThenSealedMessagesBothWaysAndTamperRefused() {
        val alice = Peer()
        val bob = Peer()
        val msg1 = alice.manager.beginInitiator(bob.peerId)!!
        // The responder answers message 1 with exactly one action, the Send of message 2.
        val msg2 = bob.manager.onHandshakeMessage(alice.peerId, msg1.handshakeBytes).single() as HandshakeOutbound.Send
        // On message 2 the initiator returns two actions: message 3 to send at index 0 and its
        // Established session at index 1.
        val aliceOut = alice.manager.onHandshakeMessage(bob.peerId, msg2.handshakeBytes)
        val msg3 = aliceOut[0] as HandshakeOutbound.Send
        val aliceSession = (aliceOut[1] as HandshakeOutbound.Established).session
        // The responder becomes established on message 3 with a single action.
        val bobSession = (bob.manager.onHandshakeMessage(alice.peerId, msg3.handshakeBytes).single() as HandshakeOutbound.Established).session

        // Each side has learned the other's static key: Alice holds Bob's public key and Bob holds
        // Alice's fingerprint.
        assertArrayEquals(bob.static.publicKey, aliceSession.remoteStaticPublicKey)
        assertEquals(NoiseCrypto.fingerprint(alice.static.publicKey), bobSession.remoteFingerprint)
        assertArrayEquals("hi bob".toByteArray(), bobSession.decrypt(aliceSession.encrypt("hi bob".toByteArray())))
        assertArrayEquals("hi alice".toByteArray(), aliceSession.decrypt(bobSession.encrypt("hi alice".toByteArray())))

        val sealed = aliceSession.encrypt("secret".toByteArray())
        // One bit of byte 3 of the ciphertext is flipped; decrypt must throw rather than return
        // altered text.
        sealed[3] = (sealed[3].toInt() xor 1).toByte()
        assertTrue(runCatching { bobSession.decrypt(sealed) }.isFailure)
    }

    @Test
    fun handshakeFromAKeyThatDoesNotMatchTheClaimedPeerIdFails() {
        val alice = Peer()
        val bob = Peer()
        // Alice starts toward a third peer's id, but Bob, whose static key does not derive that
        // id, is the one who answers.
        val impostorId = Peer().peerId
        val msg1 = alice.manager.beginInitiator(impostorId)!!
        val msg2 = bob.manager.onHandshakeMessage(alice.peerId, msg1.handshakeBytes).single() as HandshakeOutbound.Send
        // The check happens on message 2, where Bob's static key is first revealed: the result is
        // Failed and no session is stored under the claimed id.
        val result = alice.manager.onHandshakeMessage(impostorId, msg2.handshakeBytes).single()
        assertTrue(result is HandshakeOutbound.Failed)
        assertFalse(alice.manager.hasSession(impostorId))
    }

    @Test
    fun peerRestartingTheHandshakeOverAnEstablishedSessionGetsANewSession() {
        // gateMs is 100 here, shorter than the 150 ms sleep taken before the second handshake
        // begins.
        val alice = Peer(gateMs = 100L)
        val bob = Peer(gateMs = 100L)
        val msg2 = bob.manager.onHandshakeMessage(alice.peerId, alice.manager.beginInitiator(bob.peerId)!!.handshakeBytes).single() as HandshakeOutbound.Send
        val msg3 = alice.manager.onHandshakeMessage(bob.peerId, msg2.handshakeBytes)[0] as HandshakeOutbound.Send
        bob.manager.onHandshakeMessage(alice.peerId, msg3.handshakeBytes)
        assertTrue(alice.manager.hasSession(bob.peerId))
        Thread.sleep(150L)
        // Bob restarts with the same keys and handshakes again while Alice still holds the session.
        val restarted = NoiseSessionManager(bob.static, bob.peerId)
        // Alice answers the new message 1 with a Send although she still holds a session with Bob.
        val again = alice.manager.onHandshakeMessage(bob.peerId, restarted.beginInitiator(alice.peerId)!!.handshakeBytes).single()
        assertTrue(again is HandshakeOutbound.Send)
        val last = restarted.onHandshakeMessage(alice.peerId, (again as HandshakeOutbound.Send).handshakeBytes)[0] as HandshakeOutbound.Send
        // Alice completes and reports Established, so the new handshake stands in for the old
        // session.
        assertTrue(alice.manager.onHandshakeMessage(bob.peerId, last.handshakeBytes).single() is HandshakeOutbound.Established)
    }

    @Test
    fun simultaneousInitiatorsStillEstablishOneSession() {
        // Peers are ordered by the hex of their ids, so small always has the lower id.
        val (small, large) = listOf(Peer(), Peer()).sortedBy { it.peerId.toHex() }
        val smallMsg1 = small.manager.beginInitiator(large.peerId)!!
        val largeMsg1 = large.manager.beginInitiator(small.peerId)!!
        // The smaller id stays initiator and waits for the reply to its own first message.
        assertTrue(small.manager.onHandshakeMessage(large.peerId, largeMsg1.handshakeBytes).isEmpty())
        // Large answers small's message 1 and so takes the responder role.
        val msg2 = large.manager.onHandshakeMessage(small.peerId, smallMsg1.handshakeBytes).single() as HandshakeOutbound.Send
        val smallOut = small.manager.onHandshakeMessage(large.peerId, msg2.handshakeBytes)
        assertTrue(smallOut[1] is HandshakeOutbound.Established)
        val msg3 = smallOut[0] as HandshakeOutbound.Send
        assertTrue(large.manager.onHandshakeMessage(small.peerId, msg3.handshakeBytes).single() is HandshakeOutbound.Established)
    }

    @Test
    fun signedPrivateEnvelopeVerifiesAndRefusesTampering() {
        val noise = NoiseCrypto.generateKeyPair()
        val signing = Ed25519Keys.generateKeyPair()
        // The envelope takes the sender's peer id, its Noise public key and its Ed25519 key pair,
        // time 1000, type CHAT, an 8-byte id 0 to 7, and the body.
        val raw = PrivateEnvelopeCodec.create(
            NoiseCrypto.peerIdFromStatic(noise.publicKey), noise.publicKey, signing.publicKey, signing.privateKey,
            1_000L, PrivateMsgType.CHAT, ByteArray(8) { it.toByte() }, "hello".toByteArray(),
        )
        val envelope = PrivateEnvelopeCodec.decode(raw)!!
        assertArrayEquals("hello".toByteArray(), envelope.body)
        assertEquals(PrivateMsgType.CHAT, envelope.type)
        // One bit 70 bytes from the end is flipped; decode returns null instead of throwing.
        raw[raw.size - 70] = (raw[raw.size - 70].toInt() xor 1).toByte()
        assertNull(PrivateEnvelopeCodec.decode(raw))
    }
}
