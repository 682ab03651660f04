package androidx.compose.foundation.layout

import Q0.r_2
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Not part of Compose: Compose's SizeKt under the name the decompiled code uses; only the forms called, sizes in dp. */
object c_2 {
    /** fillMaxWidth() */
    @JvmField val c = r_2(Modifier.fillMaxWidth())

    /** fillMaxWidth(fraction) */
    @JvmStatic fun d(modifier: Modifier, fraction: Float) = r_2(modifier.fillMaxWidth(fraction))

    /** height(height) */
    @JvmStatic fun f(modifier: Modifier, height: Float) = r_2(modifier.height(height.dp))

    /** size(size) */
    @JvmStatic fun l(modifier: Modifier, size: Float) = r_2(modifier.size(size.dp))
}
