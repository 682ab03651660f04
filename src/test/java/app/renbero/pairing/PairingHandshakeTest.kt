package app.renbero.pairing

import app.renbero.crypto.noise.NoiseCrypto
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PairingHandshakeTest {
    @Test
    fun bothPhonesDeriveTheSameTransferKeyAndSafetyNumber() {
        val oldPhone = PairingHandshake()
        val newPhone = PairingHandshake()
        // Both sides use the same nonce and info; only the direction of the DH exchange differs.
        val nonce = ByteArray(16) { 5 }
        val info = "identity-transfer".toByteArray()
        val keyOld = oldPhone.deriveKeys(NoiseCrypto.dh(oldPhone.ephemeralKeyPair.privateKey, newPhone.publicKeyBytes), info, nonce)
        val keyNew = newPhone.deriveKeys(NoiseCrypto.dh(newPhone.ephemeralKeyPair.privateKey, oldPhone.publicKeyBytes), info, nonce)
        assertArrayEquals(keyOld, keyNew)
        assertEquals(32, keyOld.size)

        // Both phones must build the transcript in the same order, old phone's key first, or their
        // codes differ.
        val transcript = oldPhone.publicKeyBytes + newPhone.publicKeyBytes
        val code = oldPhone.computeSafetyNumber(transcript)
        assertTrue(code.matches(Regex("[0-9]{6}")))
        assertEquals(code, newPhone.computeSafetyNumber(transcript))
        // A 31-byte shared secret is refused rather than padded.
        assertTrue(runCatching { oldPhone.deriveKeys(ByteArray(31), info, nonce) }.isFailure)
    }
}
