package app.renbero.chat

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.chat.NearbyRunningState
import app.galrabex.BaseValue
import app.renbero.R
import app.renbero.ui.MeshPermissions

// The later app's screen helpers (AppScreensKt) that its navigation and permission lambdas call,
// handing on to the built MeshPermissions; only the members called.

/** Pops the top destination of the back stack; an empty stack stays empty. */
fun removeLastEntry(backStack: MutableList<Any?>) {
    // removeLastOrNull does not throw on an empty stack, unlike removeLast.
    backStack.removeLastOrNull()
}

/**
 * Back to home: the back stack holds only [HomeDestination] and [flag] is set (the later root's
 * resetToHome; the same steps as ResetListAndFlag's first variant).
 */
fun resetNavigation(backStack: MutableList<Any?>, flag: MutableState<Any?>) {
    // The stack is cleared before home is added, so home ends up as the only entry.
    backStack.clear()
    backStack.add(HomeDestination.INSTANCE)
    // The flag is set last, once the stack holds only home.
    flag.value = true
}

/** Whether every runtime permission the mesh needs on this Android version is granted. */
fun hasBluetoothPermissions(context: Context): Boolean = MeshPermissions.allGranted(context)

/** The runtime permissions the mesh needs on this Android version. */
val requiredPermissions: Array<String>
    get() = MeshPermissions.required()

/**
 * The later onboarding's readiness banner: how far the mesh is ([NearbyRunningState]: running, with
 * the count of phones nearby; another kind shows its own string form).
 */
@Composable
fun ReadinessBanner(state: BaseValue, modifier: Modifier = Modifier) {
    // Only NearbyRunningState gets a localized string. Other kinds show their toString,
    // unlocalized.
    val text = when (state) {
        is NearbyRunningState -> stringResource(R.string.readiness_running_nearby, state.nearby)
        else -> state.toString()
    }
    Surface(modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.secondaryContainer) {
        Text(text, Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
    }
}
