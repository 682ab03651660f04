package graphics

import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** Compose's AndroidImageBitmap (a Bitmap as an ImageBitmap) under the name the decompiled code uses. */
class AndroidImageBitmap(bitmap: Bitmap) : ImageBitmap by bitmap.asImageBitmap()
