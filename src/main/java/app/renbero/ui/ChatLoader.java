package app.renbero.ui;

import androidx.compose.runtime.MutableIntState;
import app.renbero.shared.file.TransferLifecycle;
import app.renbero.ui.screens.TransferUiPolicyKt;

/**
 * The later version's chat-screen file seen from its lambdas: only the state accessors they call,
 * each reading or writing the Compose state it is handed (the compiler's accessors of a delegated
 * {@code var ... by mutableStateOf}).
 */
public final class ChatLoader {
    private ChatLoader() {}

    /** Writes a delegated int counter. */
    public static void setCounter(MutableIntState state, int value) {
        // Writing through the state notifies its readers, so composables that read the counter
        // recompose.
        state.setIntValue(value);
    }

    /** Whether a transfer in this state is still under way, so it can be cancelled rather than deleted (the built canCancelOutgoing). */
    public static boolean isTransferInProgress(TransferLifecycle lifecycle) {
        // This only forwards to canCancelOutgoing, so the cancel-or-delete choice here always
        // matches the transfer policy.
        return TransferUiPolicyKt.canCancelOutgoing(lifecycle);
    }
}
