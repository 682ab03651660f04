package app.renbero.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.renbero.R
import app.renbero.RenbeRoApp
import app.renbero.ui.components.ExpandableMessage
import app.renbero.ui.components.TopBar
import app.renbero.ui.model.ConversationKeys

/** The public channel [HomeScreenPublicChannel] opens: what everyone nearby says, and a send field. */
@Composable
fun PublicChannelScreen(onBack: () -> Unit) {
    val app = LocalContext.current.applicationContext as RenbeRoApp
    val conversations = app.conversationStore.conversations.collectAsState().value
    // Before any public message exists there is no entry for the key, so the list is empty rather
    // than null.
    val messages = conversations[ConversationKeys.PUBLIC_KEY].orEmpty()
    // remember, not rememberSaveable: the draft and the status are lost on rotation and when the
    // screen is left.
    val input = remember { mutableStateOf("") }
    val status = remember { mutableStateOf<String?>(null) }
    Scaffold(
        topBar = { TopBar(title = stringResource(R.string.home_public_channel), subtitle = stringResource(R.string.home_public_channel_hint), onBack = onBack) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Messages are keyed by id. Ids must be unique within the channel, because a lazy
                // list throws on duplicate keys.
                items(messages, key = { it.id }) { ExpandableMessage(it) }
            }
            // The status line appears only after a send that returned false; a successful send
            // clears it.
            status.value?.let { Text(it, Modifier.padding(horizontal = 16.dp)) }
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = input.value,
                    onValueChange = { input.value = it },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    label = { Text(stringResource(R.string.chat)) },
                )
                // isNotBlank keeps whitespace-only input from ever reaching the engine.
                Button(
                    enabled = input.value.isNotBlank(),
                    onClick = {
                        // The engine takes 1 to 4096 UTF-8 bytes; the field clears only when it did.
                        if (app.meshEngine.sendPublicMessage(input.value)) {
                            input.value = ""
                            status.value = null
                        } else {
                            // False also when no link took it: the engine keeps it for phones that sync later.
                            val kept = input.value.encodeToByteArray().size in 1..4096
                            // app.getString is used here because onClick is not composable, so
                            // stringResource cannot be called.
                            status.value = app.getString(if (kept) R.string.public_send_kept else R.string.public_send_failed)
                        }
                    },
                ) { Text(stringResource(R.string.send_button)) }
            }
        }
    }
}
