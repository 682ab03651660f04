package B0

import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** material3's ButtonDefaults under the name the decompiled code uses; only the members it calls. */
object K_2 {
    /** ContentPadding */
    @JvmField val a = m0.O_2(ButtonDefaults.ContentPadding)

    /** buttonColors(containerColor, contentColor), the colours packed */
    @Composable @JvmStatic fun a(containerColor: Long, contentColor: Long) =
        J_2(ButtonDefaults.buttonColors(containerColor = Color(containerColor.toULong()), contentColor = Color(contentColor.toULong())))
}
