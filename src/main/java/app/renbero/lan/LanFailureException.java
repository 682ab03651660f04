/*
 * Wraps a failure together with the LAN failure stage at which it happened, reusing the cause's
 * message as its own.
 */
package app.renbero.lan;

import app.renbero.shared.lan.LanFailureStage;
import kotlin.jvm.internal.Intrinsics;

public final class LanFailureException extends Exception {
    public final LanFailureStage stage;

    public LanFailureException(LanFailureStage stage, Exception cause) {
        super(cause.getMessage(), cause);
        Intrinsics.checkNotNullParameter(stage, "stage");
        this.stage = stage;
    }
}
