package app.renbero.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/** Three taps on the title open the panic-wipe confirmation and reset the tap counter. */
suspend fun PointerInputScope.detectTitleTaps(titleTaps: MutableIntState, showPanicConfirm: MutableState<Boolean>) {
    // Each tap increments the counter; the counter has no timeout, so three taps spread out still
    // open the dialog.
    detectTapGestures(onTap = {
        titleTaps.intValue++
        if (titleTaps.intValue >= 3) {
            showPanicConfirm.value = true
            // Reset after opening, so another three taps are needed to show the confirmation
            // again.
            titleTaps.intValue = 0
        }
    })
}
