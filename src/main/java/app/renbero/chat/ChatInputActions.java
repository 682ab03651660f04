/*
 * Runs one of three state updates as a no-argument callback, chosen by kind; each call returns
 * Unit.
 */
package app.renbero.chat;

import app.renbero.mesh.MeshNode;

public final class ChatInputActions implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final E0.Z_2 meshClientState;
    public final E0.Z_2 peerHexState;
    public final E0.Z_2 inputState;

    public ChatInputActions(E0.Z_2 mutableState, E0.Z_2 mutableState2, E0.Z_2 mutableState3, int i) {
        this.kind = i;
        this.meshClientState = mutableState;
        this.peerHexState = mutableState2;
        this.inputState = mutableState3;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 selects the peer on the MeshNode before checking the text, so selection
                // happens even when nothing is sent. Text is sent only when Q6.l_2.H returns false
                // for it, and the input is then cleared to an empty string.
                E0.Z_2 mutableState = this.meshClientState;
                ((MeshNode) mutableState.getValue()).selectPeer((String) this.peerHexState.getValue());
                E0.Z_2 mutableState2 = this.inputState;
                String text = (String) mutableState2.getValue();
                if (!Q6.l_2.H(text)) {
                    ((MeshNode) mutableState.getValue()).sendText(text);
                    mutableState2.setValue("");
                }
                return kotlin.Unit.INSTANCE;
            case 1:
                // Kind 1 writes Boolean.FALSE and two nulls, so meshClientState holds a Boolean
                // here rather than a MeshNode.
                this.meshClientState.setValue(Boolean.FALSE);
                this.peerHexState.setValue(null);
                this.inputState.setValue(null);
                return kotlin.Unit.INSTANCE;
            default:
                // Any other kind sets the first two states to null and the third to an empty
                // string.
                this.meshClientState.setValue(null);
                this.peerHexState.setValue(null);
                this.inputState.setValue("");
                return kotlin.Unit.INSTANCE;
        }
    }
}
