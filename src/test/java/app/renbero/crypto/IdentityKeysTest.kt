package app.renbero.crypto

import android.app.Application
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.dedup.SecureStringMap
import app.renbero.store.MemoryBlobStore
import app.renbero.stubs.AndroidKeyStoreStub
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IdentityKeysTest {
    @Before
    fun keystore() {
        AndroidKeyStoreStub.install()
        // The map cache lives for the whole process. Clearing it makes each test open its store
        // from storage, not reuse a map left by an earlier test.
        SecureStringMap.CACHE.clear()
    }

    @Test
    fun identityIsCreatedOnceAndReadBackOnTheNextStart() {
        val context = RuntimeEnvironment.getApplication()
        val first = IdentityKeys(context)
        // The padded nickname must read back trimmed, as "Ana".
        first.setNickname("  Ana  ")
        val signature = first.sign("hello".toByteArray())

        // A new process: nothing cached, everything read back from the encrypted store.
        SecureStringMap.CACHE.clear()
        val second = IdentityKeys(context)
        assertEquals(first.fingerprint(), second.fingerprint())
        assertArrayEquals(first.signingPublicKey(), second.signingPublicKey())
        assertEquals("Ana", second.nickname())
        assertTrue(Ed25519Keys.verify(second.signingPublicKey(), "hello".toByteArray(), signature))
        // The mesh peer id must stay derived from the stored static key across restarts.
        assertArrayEquals(NoiseCrypto.peerIdFromStatic(second.staticPublicKey()), second.meshPeerId())

        // Regenerating must give a different fingerprint, not reload the old keys.
        second.wipeAndRegenerate()
        assertNotEquals(first.fingerprint(), second.fingerprint())
    }

    @Test
    fun transferredRootSecretReplacesBothKeysAndABadOneChangesNothing() {
        val context = RuntimeEnvironment.getApplication()
        val source = IdentityKeys(context)
        val secret = source.exportRootSecret()
        source.wipeAndRegenerate()
        val before = source.fingerprint()

        // A 31-byte Noise static must make the install throw, and the fingerprint check below
        // shows nothing was replaced.
        val bad = app.sorting.IdentitySecret("x", ByteArray(31), secret.signingSeed)
        assertTrue(runCatching { source.installRootSecret(bad) }.isFailure)
        assertEquals(before, source.fingerprint())

        source.installRootSecret(secret)
        SecureStringMap.CACHE.clear()
        val restored = IdentityKeys(context)
        assertArrayEquals(secret.noiseStatic, restored.staticPrivateKey())
        assertArrayEquals(secret.signingSeed, restored.signingPrivateKey())
    }

    @Test
    fun corruptSecureMapSnapshotIsRefused() {
        // The header line is accepted but the record is not, so reading must throw
        // IllegalStateException rather than treat the map as empty.
        val map = SecureStringMap(MemoryBlobStore("RENBERO-STRING-MAP-1\nnot-a-record\n"), { false }, { null })
        assertTrue(runCatching { map.get("nickname") }.exceptionOrNull() is IllegalStateException)
        val empty = SecureStringMap(MemoryBlobStore(), { false }, { null })
        empty.put("k", "v")
        assertEquals("v", empty.get("k"))
        // An empty key is refused.
        assertFalse(runCatching { empty.put("", "v") }.isSuccess)
    }
}
