package X0

import androidx.compose.ui.graphics.Color

/** Compose's Color.Companion under the name the decompiled code uses: the colours it reads, packed. */
object p_2 {
    /** Color.Black (the fill of material icon paths) */
    @JvmField val b: Long = Color.Black.value.toLong()

    /** Color.DarkGray */
    @JvmField val c: Long = Color.DarkGray.value.toLong()

    /** Color.White */
    @JvmField val d: Long = Color.White.value.toLong()
}
