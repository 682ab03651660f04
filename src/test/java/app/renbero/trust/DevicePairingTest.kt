package app.renbero.trust

import android.app.Application
import app.renbero.crypto.AnnouncePayload
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.dedup.SecureStringMap
import app.renbero.shared.trust.DelegatedDeviceCertificateCodec
import app.renbero.shared.trust.DelegatedDeviceCredentialHandoff
import app.renbero.shared.trust.DeviceAuthorization
import app.renbero.shared.trust.DevicePermission
import app.renbero.shared.trust.DeviceSerial
import app.renbero.shared.trust.PairingCapability
import app.renbero.shared.trust.PairingConfirmation
import app.renbero.shared.trust.PairingPlatform
import app.renbero.shared.trust.PairingQrPayload
import app.renbero.shared.trust.PairingQrTextCodec
import app.renbero.shared.trust.pairingSas
import app.renbero.stubs.AndroidKeyStoreStub
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DevicePairingTest {
    @Before
    fun keystore() {
        AndroidKeyStoreStub.install()
        SecureStringMap.CACHE.clear()
    }

    @Test
    fun qrPairingWithTheComparisonCodeIssuesAPersistedCredentialThatCanBeRevoked() {
        val context = RuntimeEnvironment.getApplication()
        val root = IdentityKeys(context)
        val service = AndroidDeviceTrustService(context, root)
        val now = System.currentTimeMillis()
        val serial = DeviceSerial(ByteArray(16) { 4 })
        val payload = PairingQrPayload(
            ByteArray(16) { 1 }, serial, Ed25519Keys.generateKeyPair().publicKey,
            NoiseCrypto.generateKeyPair().publicKey, PairingPlatform.ANDROID, now, now + 60_000L,
            setOf(PairingCapability.TEXT, PairingCapability.DELEGATED_DEVICE), "Tablet",
        )
        val sas = pairingSas(MessageDigest.getInstance("SHA-256").digest(PairingQrTextCodec.transcriptInput(payload)))
        // The code one above the real one, wrapped and padded, so it always differs and stays six
        // digits: "000042" gives "000043", "999999" gives "000000".
        val wrongSas = ((sas.toInt() + 1) % 1_000_000).toString().padStart(6, '0')

        // A refused code leaves the payload unused, since the right code is still confirmed just
        // after.
        assertEquals(PairingConfirmation.SAS_MISMATCH, service.controller().confirmAndIssue(payload, wrongSas, now).confirmation)
        val issued = service.controller().confirmAndIssue(payload, sas, now)
        assertEquals(PairingConfirmation.CONFIRMED, issued.confirmation)
        // A payload that was already confirmed is refused when it comes again, even with the right
        // code.
        assertEquals(PairingConfirmation.REPLAYED, service.controller().confirmAndIssue(payload, sas, now).confirmation)

        val credential = issued.credential!!
        // A second service over the same context and root sees the credential, so it was persisted
        // rather than only held by the first one.
        val restarted = AndroidDeviceTrustService(context, root)
        assertEquals(1, restarted.snapshot().size)
        assertEquals(DeviceAuthorization.ALLOWED, restarted.authorizePresentedCredential(credential, DevicePermission.SEND_MESSAGES, now))
        // At exactly expiresAtMs the credential already counts as expired.
        assertEquals(DeviceAuthorization.EXPIRED, restarted.validatePresentedCredential(credential, credential.certificate.expiresAtMs))

        // The delegated device presents the credential in its announce (wire version 3).
        val handoff = DelegatedDeviceCredentialHandoff(credential.certificate, credential.rootSigningPublicKey)
        val announce = AnnouncePayload("Tablet", payload.deviceNoisePublicKey, payload.deviceSigningPublicKey, handoff, null, null)
        val decoded = AnnouncePayload.decode(announce.encode(), "peer")
        assertArrayEquals(DelegatedDeviceCertificateCodec.encode(credential.certificate), DelegatedDeviceCertificateCodec.encode(decoded.delegatedCredential!!.certificate))
        assertArrayEquals(root.rootIdentityId(), decoded.authenticatedPersonRootIdentityId())
        // Bytes that are not an encoded announce still decode, and the whole text becomes the
        // nickname.
        assertEquals("abc", AnnouncePayload.decode("abc".toByteArray(), "peer").nickname)

        restarted.revoke(serial)
        // A third service sees the revocation, so it persists too.
        assertEquals(DeviceAuthorization.REVOKED, AndroidDeviceTrustService(context, root).validatePresentedCredential(credential, now))
    }
}
