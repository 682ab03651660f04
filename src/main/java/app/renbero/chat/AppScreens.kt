package app.renbero.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.ui.MeshPermissions

// The later app's screen helpers (AppScreensKt) that its navigation and permission lambdas call,
// handing on to the built MeshPermissions; only the members called.

/** Pops the top destination of the back stack; an empty stack stays empty. */
fun removeLastEntry(backStack: MutableList<Any?>) {
    backStack.removeLastOrNull()
}

/**
 * Back to home: the back stack holds only [HomeDestination] and [flag] is set (the later root's
 * resetToHome; the same steps as ResetListAndFlag's first variant).
 */
fun resetNavigation(backStack: MutableList<Any?>, flag: MutableState<Any?>) {
    backStack.clear()
    backStack.add(HomeDestination.INSTANCE)
    flag.value = true
}

/** Whether every runtime permission the mesh needs on this Android version is granted. */
fun hasBluetoothPermissions(context: Context): Boolean = MeshPermissions.allGranted(context)

/** The runtime permissions the mesh needs on this Android version. */
val requiredPermissions: Array<String>
    get() = MeshPermissions.required()
