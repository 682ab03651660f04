package graphics

import androidx.compose.ui.graphics.Color

/** Compose's Color constants under the name the decompiled code uses; only the members it calls. */
object ColorValues {
    /** Color.Black (the fill of material icon paths), as its packed value */
    @JvmField
    val DEFAULT: Long = Color.Black.value.toLong()
}
