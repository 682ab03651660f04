package app.renbero.chat

import android.content.Context
import app.renbero.ui.MeshPermissions

// The later app's screen helpers (AppScreensKt) that its navigation and permission lambdas call,
// handing on to the built MeshPermissions; only the members called.

/** Pops the top destination of the back stack; an empty stack stays empty. */
fun removeLastEntry(backStack: MutableList<Any?>) {
    backStack.removeLastOrNull()
}

/** Whether every runtime permission the mesh needs on this Android version is granted. */
fun hasBluetoothPermissions(context: Context): Boolean = MeshPermissions.allGranted(context)

/** The runtime permissions the mesh needs on this Android version. */
val requiredPermissions: Array<String>
    get() = MeshPermissions.required()
