package I1

import androidx.compose.ui.graphics.Shape

/** Compose's Shape under the name the decompiled code uses: the shape it holds. */
open class l_2(shape: Shape) : Shape by shape
