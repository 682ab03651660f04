/*
 * Button handler for a trust exchange with a peer. It merges two selection states into one
 * capability set, then either requests trust (mode 0) or responds to a request (any other mode)
 * through MeshController. The returned outcome is turned into a message using the context and
 * written to resultMessage.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.mesh.MeshController;
import app.renbero.shared.trust.TrustRequestOutcome;
import base.UnitValue;
import builders.CapabilitySet;
import functions.Function0;
import app.renbero.trust.MutableState;

public final class TrustRequestTask implements Function0 {
    public final int mode;
    public final Context context;
    public final MeshController mesh;
    public final String peerKey;
    public final MutableState firstSelection;
    public final MutableState secondSelection;
    /**
     * Receives the described outcome after each click, overwriting the previous one.
     */
    public final MutableState resultMessage;

    public TrustRequestTask(Context context, MeshController mesh, String peerKey, MutableState firstSelection, MutableState secondSelection, MutableState resultMessage, int mode) {
        this.mode = mode;
        this.context = context;
        this.mesh = mesh;
        this.peerKey = peerKey;
        this.firstSelection = firstSelection;
        this.secondSelection = secondSelection;
        this.resultMessage = resultMessage;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                // Both selections are read at click time, so the latest choices are the ones sent.
                CapabilitySet capabilities = ActionSheetUtils.combine(ActionSheetUtils.firstSelection(this.firstSelection), ActionSheetUtils.secondSelection(this.secondSelection));
                TrustRequestOutcome outcome = MeshController.requestTrust(this.mesh, this.peerKey, capabilities);
                String message = ChatLoader.describeOutcome(this.context, outcome);
                // The message is stored in state rather than returned, and the result is always
                // Unit.
                this.resultMessage.setValue(message);
                return UnitValue.INSTANCE;
            }
            default: {
                CapabilitySet capabilities = ActionSheetUtils.combine(ActionSheetUtils.firstSelection(this.firstSelection), ActionSheetUtils.secondSelection(this.secondSelection));
                // Every mode other than 0 takes this response path.
                TrustRequestOutcome outcome = MeshController.respondTrust(this.mesh, this.peerKey, capabilities);
                String message = ChatLoader.describeOutcome(this.context, outcome);
                this.resultMessage.setValue(message);
                return UnitValue.INSTANCE;
            }
        }
    }
}
