package app.renbero.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.renbero.R
import app.renbero.RenbeRoApp
import app.renbero.mesh.groupPeersByPerson
import app.renbero.ui.screens.CirclesScreen
import app.renbero.ui.screens.DmChatScreen
import app.renbero.ui.screens.HomeScreen
import app.renbero.ui.screens.LinkDeviceScreen
import app.renbero.ui.screens.PeopleScreen
import app.renbero.ui.screens.PublicChannelScreen
import app.renbero.ui.screens.TransferScreen
import app.renbero.ui.screens.TransfersScreen

/** Screens that open over the sections; the root keeps them on a back stack. */
sealed interface RootRoute {
    data object Account : RootRoute
    data object Debug : RootRoute
    data object IdentityTransfer : RootRoute
    data class Dm(val peerHex: String) : RootRoute
    data object LinkDevice : RootRoute
    data class Pairing(val peerHex: String) : RootRoute
    data object PublicChannel : RootRoute
    data object Settings : RootRoute
}

/**
 * The app's root: onboarding until it is completed, then a bottom bar over the [MainSection]s and
 * a back stack for the screens that open from them. [openChatPeerHex] (from a notification) opens
 * that chat; [onChatOpened] tells the caller it was taken.
 */
@Composable
fun RenbeRoRoot(openChatPeerHex: String? = null, onChatOpened: () -> Unit = {}) {
    val app = LocalContext.current.applicationContext as RenbeRoApp
    var onboarded by remember { mutableStateOf(app.prefs.onboardingDone()) }
    var section by remember { mutableStateOf(MainSection.Chats) }
    val backStack = remember { mutableStateListOf<RootRoute>() }
    val push: (RootRoute) -> Unit = { backStack.add(it) }
    // Leaving a screen reads the onboarding flag again: a panic wipe done there clears it, and
    // the new identity starts at onboarding.
    val pop: () -> Unit = {
        backStack.removeLastOrNull()
        if (!app.prefs.onboardingDone()) {
            backStack.clear()
            section = MainSection.Chats
            onboarded = false
        }
    }

    if (!onboarded) {
        OnboardingContent(onFinished = { onboarded = true })
        return
    }
    LaunchedEffect(openChatPeerHex) {
        if (openChatPeerHex != null) {
            backStack.add(RootRoute.Dm(openChatPeerHex))
            onChatOpened()
        }
    }
    BackHandler(enabled = backStack.isNotEmpty(), onBack = pop)

    when (val top = backStack.lastOrNull()) {
        RootRoute.Account -> AccountScreen(onBack = pop)
        RootRoute.Debug -> DebugScreen(onBack = pop, onOpenTransfer = { push(RootRoute.IdentityTransfer) })
        RootRoute.IdentityTransfer -> TransferScreen(onBack = pop)
        is RootRoute.Dm -> DmChatScreen(
            peerHex = top.peerHex,
            onBack = pop,
            onVerify = { push(RootRoute.Pairing(top.peerHex)) },
            onTrust = { app.meshEngine.requestTrust(top.peerHex) },
            onOpenTransfers = {
                backStack.clear()
                section = MainSection.Transfers
            },
        )
        RootRoute.LinkDevice -> LinkDeviceScreen(onBack = pop)
        is RootRoute.Pairing -> PeerPairingScreen(peerHex = top.peerHex, onBack = pop)
        RootRoute.PublicChannel -> PublicChannelScreen(onBack = pop)
        RootRoute.Settings -> SettingsScreen(
            onBack = pop,
            // The account screen is joined by the account sync part.
            onOpenAccount = { push(RootRoute.Account) },
            onOpenDebug = { push(RootRoute.Debug) },
            // The wipe cleared the onboarding flag: leaving the screen lands on onboarding.
            onAfterPanic = pop,
        )
        null -> {
            val bottomBar: @Composable () -> Unit = { MainBottomBar(section) { section = it } }
            when (section) {
                MainSection.Chats -> HomeScreen(
                    onOpenDm = { push(RootRoute.Dm(it)) },
                    onOpenPublic = { push(RootRoute.PublicChannel) },
                    onOpenSettings = { push(RootRoute.Settings) },
                    bottomBar = bottomBar,
                )
                MainSection.People -> PeopleScreen(
                    // A person opens as the DM with their preferred device.
                    onOpenPerson = { identityKey ->
                        groupPeersByPerson(app.meshEngine.peers.value)
                            .firstOrNull { it.identityKey == identityKey }
                            ?.let { push(RootRoute.Dm(it.preferredDevice.idHex())) }
                    },
                    bottomBar = bottomBar,
                )
                MainSection.Circles -> CirclesScreen(onBack = {}, showBack = false, bottomBar = bottomBar)
                MainSection.Transfers -> TransfersScreen(onBack = {}, showBack = false, bottomBar = bottomBar)
                MainSection.Devices -> Column(Modifier.fillMaxSize()) {
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        LinkDeviceScreen(onBack = { section = MainSection.Chats })
                    }
                    bottomBar()
                }
            }
        }
    }
}

/** One bottom-bar item per [MainSection]. */
@Composable
private fun MainBottomBar(selected: MainSection, onSelect: (MainSection) -> Unit) {
    NavigationBar {
        MainSection.entries.forEach { entry ->
            NavigationBarItem(
                selected = entry == selected,
                onClick = { onSelect(entry) },
                icon = {},
                label = { Text(stringResource(sectionLabel(entry))) },
            )
        }
    }
}

private fun sectionLabel(section: MainSection): Int = when (section) {
    MainSection.Chats -> R.string.section_chats
    MainSection.People -> R.string.section_people
    MainSection.Circles -> R.string.section_circles
    MainSection.Transfers -> R.string.section_transfers
    MainSection.Devices -> R.string.section_devices
}
