package m0

import androidx.compose.foundation.layout.ColumnScope

/** Compose's ColumnScope under the name the decompiled code uses. */
interface w : ColumnScope
