package s0

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Compose's RoundedCornerShapeKt under the name the decompiled code uses; only the members it calls. */
object e_2 {
    /** CircleShape */
    @JvmField val a = d_2(CircleShape)

    /** RoundedCornerShape(size in dp) */
    @JvmStatic fun a(size: Float) = d_2(RoundedCornerShape(size.dp))
}
