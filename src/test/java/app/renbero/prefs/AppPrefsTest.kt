package app.renbero.prefs

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.app.Application
import org.junit.Test
import org.robolectric.annotation.Config
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppPrefsTest {
    @Test
    fun switchesPersistAndFeedTheTransportPolicy() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = AppPrefs(context)
        // Local network is allowed by default before any write.
        assertTrue(prefs.allowLocalNetwork())
        prefs.setAllowCellularFiles(true)
        prefs.setAllowRelayMailbox(false)
        prefs.setNotificationPreview(true)

        // A fresh instance rereads storage, so these checks prove the switches were persisted.
        val reread = AppPrefs(context)
        val policy = reread.transportPolicy()
        assertTrue(policy.allowCellularForFiles)
        assertFalse(policy.allowRelay)
        // Turning off the relay mailbox switch turns off both relay and mailbox in the policy.
        assertFalse(policy.allowMailbox)
        // The limit is 25 × 1024 × 1024 = 26,214,400 bytes.
        assertEquals(25L * 1024 * 1024, policy.largeFileWifiOnlyBytes)

        // The reset turns the preview off but leaves the cellular files switch as it was set.
        reread.resetPrivacyDefaults()
        assertFalse(AppPrefs(context).notificationPreview())
        assertTrue(AppPrefs(context).allowCellularFiles())
    }
}
