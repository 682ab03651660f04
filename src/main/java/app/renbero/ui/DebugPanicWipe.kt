package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.renbero.RenbeRoApp
import app.renbero.mesh.MeshEngine
import app.renbero.mesh.MeshForegroundService

/**
 * The debug screen's panic wipe over state that its caller holds ([DebugPanicButton]): stops the
 * mesh service, wipes through [RenbeRoApp.panicWipe] and re-binds the state to the fresh engine
 * and identity, as DebugScreen's own wipe does.
 */
fun doPanicWipe(
    context: Context,
    app: RenbeRoApp,
    log: SnapshotStateList<String>,
    engine: MutableState<MeshEngine?>,
    nickname: MutableState<String>,
    selectedPeerHex: MutableState<String?>,
    showPanicConfirm: MutableState<Boolean>,
    titleTaps: MutableIntState,
) {
    // Order matters: stop the service, then wipe, then read app.meshEngine.
    MeshForegroundService.stop(context)
    app.panicWipe()
    // This is read after panicWipe, so the state binds to the engine the wipe leaves, not the old
    // one.
    val fresh = app.meshEngine
    engine.value = fresh
    nickname.value = app.identity.nickname()
    selectedPeerHex.value = null
    // The old log is cleared, so the only line left is the notice with the new short fingerprint.
    log.clear()
    log.add(0, "PANIC WIPE done \u2014 new fp " + fresh.localShortFingerprint())
    showPanicConfirm.value = false
    titleTaps.intValue = 0
}
