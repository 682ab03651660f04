package n1

import androidx.compose.ui.layout.MeasurePolicy

/** Compose's MeasurePolicy under the name the decompiled code uses: the policy it holds. */
class H_2(policy: MeasurePolicy) : MeasurePolicy by policy
