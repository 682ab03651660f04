@file:JvmName("ImageComposables")

package app.renbero.internal

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap

/*
 * Compose's Image under the name the decompiled code uses (the parked internal/ImageComposables is a
 * decompiled copy of it, on Compose internals under two dozen invented names); only the forms called.
 */

/** Image(bitmap, contentDescription, modifier): alignment, scale, alpha, filter and quality at their defaults */
@Composable
fun ImageFromBitmap(image: ImageBitmap, contentDescription: String?, modifier: Modifier = Modifier) =
    Image(image, contentDescription, modifier)
