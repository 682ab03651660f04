package app.renbero.start

import android.content.ClipboardManager
import android.content.Intent
import app.renbero.MainActivity
import app.renbero.RenbeRoApp
import app.renbero.TransferSenderState
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.ui.MeshPermissions
import app.sorting.IdentitySecret
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The identity transfer opens from the root and moves another phone's identity into this app. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class IdentityTransferTest {
    @Test
    fun theNewPhoneEndsWithTheOldPhonesIdentity() {
        val app = RuntimeEnvironment.getApplication() as RenbeRoApp
        shadowOf(app).grantPermissions(*MeshPermissions.required())
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val driver = ScreenDriver(Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get())
        driver.idle()
        driver.type("Nickname", "Bo")
        driver.click("Start")
        // "[button 0]" is the first icon button without text on the chats screen.
        driver.click("[button 0]")
        driver.click("SHOW ADVANCED")
        driver.click("DEBUG")
        driver.click("Transfer identity")
        driver.click("This is the new phone")
        // The old phone, another identity, scans this phone's offer (copied as the QR's text).
        driver.click("Copy to clipboard")
        val offer = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        val oldNoise = NoiseCrypto.generateKeyPair()
        val old = TransferSenderState(IdentitySecret("Ada", oldNoise.privateKey, Ed25519Keys.generateKeyPair().privateKey))
        // The old phone runs in-process. From this phone's offer it derives its own offer, its SAS
        // and, after confirmation, its payload.
        old.acceptReceiverQr(offer)

        // With an empty label, every field holding any text matches, because every string contains
        // "". Otherwise the first text field is used.
        driver.type("", old.offerQr!!)
        driver.click("Use manually")
        // The SAS the old side computed must appear on this screen, so both sides derived the same
        // value.
        assertTrue(driver.texts().toString(), driver.shows(old.sas!!))
        driver.click("Confirm SAS (matches sender)")
        // The old side confirms after this phone has, and its payload is read only after
        // confirmSas.
        old.confirmSas()
        driver.type("", old.payloadQr!!)
        driver.click("Use manually")
        driver.click("Return to messages")

        assertTrue(driver.texts().toString(), driver.shows("This phone now holds your identity"))
        // The old key pair's public key now belongs to the app's identity, so its private key
        // moved.
        assertArrayEquals(oldNoise.publicKey, app.identity.staticPublicKey())
        assertEquals("Ada", app.identity.nickname())
    }
}
