/*
 * Gathers COMPLETED, CANCELLED, FAILED and EXPIRED into one static set for membership checks
 * against a transfer's lifecycle.
 */
package filetransfer;

import app.renbero.shared.file.TransferLifecycle;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class TransferTerminalStates {
    public static final Set<TransferLifecycle> terminalStates = SetsKt.setOf(new TransferLifecycle[]{TransferLifecycle.COMPLETED, TransferLifecycle.CANCELLED,
            TransferLifecycle.FAILED, TransferLifecycle.EXPIRED});
}
