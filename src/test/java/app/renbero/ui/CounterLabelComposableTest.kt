package app.renbero.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import app.renbero.start.AppTestRunner
import app.renbero.start.ScreenDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The counter label reads its text by the plain resource number the code names, and shows the count one-based. */
@RunWith(AppTestRunner::class)
class CounterLabelComposableTest {
    @Test
    fun showsTheCountPlusOneThroughItsNumberedString() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // A count of 4 must show as "5".
        activity.setContent { CounterLabelComposable(4).invoke(E0.o_2.of(currentComposer), 1) }
        val driver = ScreenDriver(activity)
        driver.idle()
        // The screen's texts are the failure message, so a mismatch shows what was on screen.
        assertTrue(driver.texts().toString(), driver.texts() == listOf("5"))
    }
}
