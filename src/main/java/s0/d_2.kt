package s0

import androidx.compose.foundation.shape.RoundedCornerShape

/** Compose's RoundedCornerShape under the name the decompiled code uses: the shape it holds. */
class d_2(shape: RoundedCornerShape) : I1.l_2(shape)
