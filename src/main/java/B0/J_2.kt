package B0

import androidx.compose.material3.ButtonColors

/** material3's ButtonColors under the name the decompiled code uses: the colours it holds. */
class J_2(@JvmField val colors: ButtonColors)
