package app.renbero.mesh

import android.app.NotificationManager
import android.content.Intent
import app.renbero.RenbeRoApp
import app.renbero.start.AppTestRunner
import app.renbero.stubs.BleRadioStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The service runs the engine of the app the manifest starts. */
@RunWith(AppTestRunner::class)
@Config(shadows = [BleRadioStub::class])
class MeshForegroundServiceTest {
    /**
     * This is the manifest's application, so meshEngine is the same engine the service runs.
     */
    private val app get() = RuntimeEnvironment.getApplication() as RenbeRoApp

    @Test
    fun serviceRunsTheEngineInTheForegroundAndStopsItWhenDestroyed() {
        // Without this Bluetooth stays off, which is the case of the second test.
        TestRadio.switchOn()
        MeshForegroundService.start(app)
        // start() only queues the intent; the service itself is built from it below.
        val intent = shadowOf(app).nextStartedService
        assertEquals(MeshForegroundService::class.java.name, intent.component?.className)

        val controller = Robolectric.buildService(MeshForegroundService::class.java, intent).create().startCommand(0, 1)
        val service = controller.get()
        assertTrue(service.running)
        assertTrue(app.meshEngine.running.value)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val manager = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(manager.getNotificationChannel(MeshForegroundService.CHANNEL_ID))

        controller.destroy()
        assertFalse(service.running)
        assertFalse(app.meshEngine.running.value)
    }

    @Test
    fun withBluetoothOffTheServiceStopsItself() {
        // No switchOn here, so the adapter stays off and the engine cannot come up.
        val controller = Robolectric.buildService(
            MeshForegroundService::class.java,
            Intent(app, MeshForegroundService::class.java),
        ).create().startCommand(0, 1)
        assertFalse(controller.get().running)
        // The service stops itself instead of staying in the foreground with nothing running.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }
}
