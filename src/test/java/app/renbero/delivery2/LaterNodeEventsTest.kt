package app.renbero.delivery2

import android.app.Application
import app.renbero.mesh.MeshEvent
import app.renbero.mesh.MeshNode
import app.renbero.mesh.TestPhone
import app.renbero.stubs.AndroidKeyStoreStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LaterNodeEventsTest {
    private lateinit var phone: TestPhone

    @Before
    fun setUp() {
        AndroidKeyStoreStub.install()
        phone = TestPhone("alice", "AA:00:00:00:00:01")
    }

    @After
    fun tearDown() = phone.dispose()

    @Test
    fun laterSendFailureReachesTheEngineEventsAsOutboxFailed() {
        val node = MeshNode(phone.engine, phone.identity)

        // The failure event arrives asynchronously, so the loop below polls for up to 2 s. Ids
        // appear as lowercase hex, two digits per byte: {1, 2} becomes "0102" and {10, 11} becomes
        // "0a0b".
        runBlocking { reportSendFailure(node, byteArrayOf(1, 2), byteArrayOf(10, 11), "no route") }

        val deadline = System.currentTimeMillis() + 2_000
        while (phone.events.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(listOf(MeshEvent.OutboxFailed("0102", "0a0b", "no route")), phone.events.toList())
    }
}
