package app.renbero.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.renbero.R
import app.renbero.RenbeRoApp
import app.renbero.mesh.MeshForegroundService
import app.renbero.ui.MeshPermissions
import app.renbero.ui.theme.GoodGreen
import app.renbero.ui.theme.Muted

/**
 * Chats: the mesh on/off card, the public channel and one row per nearby peer, which opens the
 * direct messages with it. Its list items are the HomeScreen* classes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onOpenDm: (String) -> Unit,
    onOpenPublic: () -> Unit,
    onOpenSettings: () -> Unit,
    bottomBar: @Composable () -> Unit = {},
) {
    val context = LocalContext.current
    // This cast holds only while the application class is RenbeRoApp; any other class throws
    // ClassCastException on first composition.
    val app = context.applicationContext as RenbeRoApp
    // Both flows are collected here, so a change in running state or in the peer list recomposes
    // the whole screen.
    val running = app.meshEngine.running.collectAsState()
    val peersState = app.meshEngine.peers.collectAsState()
    // The mesh service starts once every permission it needs is granted.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result ->
        if (result.values.all { it }) MeshForegroundService.start(context)
    }
    // Hex ids are computed once per recomposition. The item count, keys, content types and rows
    // all read this one list, so their indexes stay aligned.
    val peerHexes = peersState.value.map { it.idHex() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.home_title)) },
                actions = { HomeScreenTopBarSettingsButton(onOpenSettings)(this) },
            )
        },
        bottomBar = bottomBar,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The connection card and the public channel always come first; peer rows follow in
            // peer-list order.
            item { HomeScreenConnectionToggle(running, context, permissionLauncher)(this) }
            item { HomeScreenPublicChannel(onOpenPublic)(this) }
            // One row lambda is built per composition and reused for every peer index.
            val peerItem = HomeScreenPeerItem(peerHexes, onOpenDm, peersState)
            items(
                peerHexes.size,
                key = HomeScreenItemsKey({ it }, peerHexes),
                contentType = HomeScreenItemsContentType(HomeScreenItemsKeyDefault, peerHexes),
            ) { peerItem(this, it) }
        }
    }
}

/** Mesh state with the start/stop button ([ConnectionCardLabel]). */
@Composable
internal fun ConnectionCard(running: Boolean, onToggle: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label the leftover width, which keeps the button at the row's
            // end.
            Text(
                stringResource(if (running) R.string.home_mesh_running else R.string.home_mesh_stopped),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
            )
            Button(onClick = onToggle) { ConnectionCardLabel(running)(this) }
        }
    }
}

/** Starts the mesh service, asking first for the permissions it still lacks. */
internal fun startMesh(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    // With everything granted the service starts at once, with no dialog. Otherwise the launcher
    // callback starts it only if every requested permission comes back granted.
    if (MeshPermissions.allGranted(context)) {
        MeshForegroundService.start(context)
    } else {
        permissionLauncher.launch(MeshPermissions.required())
    }
}

/** The public channel every nearby device hears. */
@Composable
internal fun PublicChannelCard(onOpenPublic: () -> Unit) {
    // The public channel has no presence, so its dot always shows Muted.
    ConversationRow(
        title = stringResource(R.string.home_public_channel),
        subtitle = stringResource(R.string.home_public_channel_hint),
        online = false,
        onClick = onOpenPublic,
    )
}

/** One conversation: presence dot, title and subtitle; a tap opens it. */
@Composable
internal fun ConversationRow(title: String, subtitle: String, online: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so taps on the vertical padding also open the conversation.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 10 dp dot: GoodGreen when online, Muted otherwise.
        androidx.compose.foundation.layout.Box(
            Modifier.size(10.dp).background(if (online) GoodGreen else Muted, CircleShape),
        )
        Column(Modifier.padding(start = 12.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = Muted)
        }
    }
}
