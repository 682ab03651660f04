package app.core.wrapper

import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.DefaultFillType

/** Compose's vector defaults under the name the decompiled code uses; only the members it calls. */
object ColorTint {
    /** DefaultFillType (PathFillType.NonZero, 0), as the int the decompiled code keeps */
    @JvmField
    val DEFAULT: Int = if (DefaultFillType == PathFillType.NonZero) 0 else 1
}
