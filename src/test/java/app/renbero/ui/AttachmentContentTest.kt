package app.renbero.ui

import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import app.renbero.R
import app.renbero.start.AppTestRunner
import app.renbero.start.ScreenDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * A decompiled body hands its composer on to built Kotlin composables that remember (the video
 * preview's launch row, whose button remembers its interaction source): they run on the running
 * composer, and the preview shows its duration and the launch row.
 */
@RunWith(AppTestRunner::class)
class AttachmentContentTest {
    @Test
    fun videoPreviewShowsItsDurationAndLaunchRow() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // 3,725,000 ms is 3,725 s, or 62 min 5 s. The preview shows it as "62:05" and does not
        // carry the minutes over into hours.
        val frame = VideoFrame(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 3_725_000, false)
        activity.setContent {
            // The body runs on the composer that is running here, with 1 as its last argument.
            AttachmentContent(false, null, frame, null, false, null, {}).invoke(E0.o_2.of(currentComposer), 1)
        }
        val driver = ScreenDriver(activity)
        driver.idle()
        assertEquals(listOf("62:05", activity.getString(R.string.transfer_playback_open)), driver.texts())
    }
}
