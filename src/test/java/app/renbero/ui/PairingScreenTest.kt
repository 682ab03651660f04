package app.renbero.ui

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import app.renbero.MainActivity
import app.renbero.RenbeRoApp
import app.renbero.mesh.PairingReadiness
import app.renbero.mesh.PairingVerifyResult
import app.renbero.mesh.TestPhone
import app.renbero.mesh.TestRadio
import app.renbero.start.AppTestRunner
import app.renbero.start.ScreenDriver
import app.renbero.stubs.BleRadioStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app (Ada) and a second phone (Bo) over the BLE radio stand-in pair by their QR payloads. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = [BleRadioStub::class])
class PairingScreenTest {
    private val app get() = RuntimeEnvironment.getApplication() as RenbeRoApp
    private lateinit var driver: ScreenDriver
    private lateinit var ada: TestPhone
    private lateinit var bo: TestPhone
    /**
     * single fails the test unless Ada's engine lists exactly one peer with Bo's id.
     */
    private val boIsVerified get() = app.meshEngine.peers.value.single { it.idHex() == bo.engine.localPeerIdHex() }.fingerprintVerified

    @Before
    fun nearbyAndInBosChat() {
        // Mesh and camera permissions are granted before the activity is built.
        shadowOf(app).grantPermissions(*MeshPermissions.required(), Manifest.permission.CAMERA)
        TestRadio.switchOn()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        driver = ScreenDriver(Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get())
        driver.idle()
        driver.type("Nickname", "Ada")
        driver.click("Start")
        ada = TestPhone("ada", "AA:00:00:00:00:21", app)
        bo = TestPhone("bo", "AA:00:00:00:00:22").also { it.identity.setNickname("Bo") }
        val phones = listOf(ada, bo)
        phones.forEach { it.start() }
        TestRadio.subscribe(ada, bo)
        TestRadio.subscribe(bo, ada)
        // Bo can only be clicked in the chat list once each phone holds an authenticated announce
        // from the other.
        assertTrue(TestRadio.run(phones) { phones.all { p -> p.engine.peers.value.any { it.authenticatedAnnounce } } })
        driver.idle()
        driver.click("Bo")
        driver.click("Verify")
        assertTrue(driver.texts().toString(), driver.shows("Pair with a peer"))
    }

    @After
    fun away() {
        // Ada is built on the running app and is only stopped; Bo is disposed.
        ada.stop()
        bo.dispose()
        // The screen takes what stopping the phones changed; left pending, the next app test in
        // this sandbox would get no recomposition.
        driver.idle()
    }

    private fun paste(code: String) {
        driver.type("Paste the peer's pairing code", code)
        driver.click("Read code")
    }

    @Test
    fun codesExchangedByPasteMatchAndConfirmingTrustsThePeer() {
        // Bo reads Ada's payload (copied from her screen) and sees the code her screen shows.
        driver.click("Copy my pairing code")
        // The clipboard holds the very text Bo's engine inspects next.
        val adaCode = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        val onBo = bo.engine.inspectPairingCode(adaCode)!!
        assertEquals(PairingReadiness.READY, onBo.readiness)
        assertTrue(driver.texts().toString(), driver.shows("Compare code ${onBo.sas}"))

        // Ada pastes Bo's payload: her card shows the code Bo's screen shows.
        val boOffer = bo.engine.createPairingOffer()
        driver.click("Paste the peer's pairing code")
        paste(boOffer.code)
        assertTrue(driver.texts().toString(), driver.shows("Ready to pair"))
        // The comparison code is shown in groups of three: "123456" reads "123 456".
        assertTrue(driver.shows(boOffer.sas.chunked(3).joinToString(" ")))
        // Reading a matching code does not verify Bo; only confirming does.
        assertFalse(boIsVerified)
        driver.click("Codes match, pair")
        assertTrue(boIsVerified)

        // Bo confirms with the code Ada's screen shows; another code is refused.
        val adaHex = ada.engine.localPeerIdHex()
        // Same wrap as elsewhere: the code plus one, modulo 1,000,000, padded to six digits.
        val wrong = ((onBo.sas.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        assertEquals(PairingVerifyResult.SAS_MISMATCH, bo.engine.confirmPairing(adaHex, adaCode, wrong))
        assertEquals(PairingVerifyResult.VERIFIED, bo.engine.confirmPairing(adaHex, adaCode, onBo.sas))
        driver.back()
        assertTrue(driver.texts().toString(), driver.shows("Verified"))
    }

    @Test
    fun anotherDevicesOrAStaleOrMalformedPayloadCannotBeAccepted() {
        driver.click("Paste the peer's pairing code")
        // The prefix is right but the body is too short to read, which is the malformed case.
        paste("renbero:pair:v1:00")
        assertTrue(driver.texts().toString(), driver.shows("Not a valid pairing payload"))

        // Ada's own payload is not Bo's.
        paste(app.meshEngine.createPairingOffer().code)
        assertTrue(driver.texts().toString(), driver.shows("This code belongs to another device"))
        // Pairing stays disabled while the card shows an own-device or expired code.
        assertFalse(driver.enabled("Codes match, pair"))
        driver.click("Codes differ")

        // An offer made 600,000 ms (10 minutes) ago is already past its validity.
        paste(bo.engine.createPairingOffer(System.currentTimeMillis() - 600_000L).code)
        assertTrue(driver.texts().toString(), driver.shows("This code has expired"))
        assertFalse(driver.enabled("Codes match, pair"))
        assertFalse(boIsVerified)
    }
}
