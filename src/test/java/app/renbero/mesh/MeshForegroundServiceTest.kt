package app.renbero.mesh

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import app.renbero.stubs.AndroidKeyStoreStub
import app.renbero.stubs.BleRadioStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [BleRadioStub::class])
class MeshForegroundServiceTest {
    @Before
    fun setUp() {
        AndroidKeyStoreStub.install()
        TestRadio.switchOn()
    }

    @After
    fun tearDown() {
        MeshForegroundService.engineOf = null
    }

    @Test
    fun serviceRunsTheEngineInTheForegroundAndStopsItWhenDestroyed() {
        val phone = TestPhone("fgs", "AA:00:00:00:00:09")
        MeshForegroundService.engineOf = { phone.engine }

        MeshForegroundService.start(testApplication())
        val intent = shadowOf(testApplication()).nextStartedService
        assertEquals(MeshForegroundService::class.java.name, intent.component?.className)

        val controller = Robolectric.buildService(MeshForegroundService::class.java, intent).create().startCommand(0, 1)
        val service = controller.get()
        assertTrue(service.running)
        assertTrue(phone.engine.running.value)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val manager = testApplication().getSystemService(NotificationManager::class.java)!!
        assertNotNull(manager.getNotificationChannel(MeshForegroundService.CHANNEL_ID))

        controller.destroy()
        assertFalse(service.running)
        assertFalse(phone.engine.running.value)
        phone.dispose()
    }

    @Test
    fun withoutAnEngineToStartTheServiceStopsItself() {
        val controller = Robolectric.buildService(
            MeshForegroundService::class.java,
            Intent(testApplication(), MeshForegroundService::class.java),
        ).create().startCommand(0, 1)
        assertFalse(controller.get().running)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }
}
