/*
 * Runs one trust action for a peer when invoked, chosen by kind: kind 0 sends a REMOTE_SAS proof,
 * kind 1 sends a QR proof, and any other kind applies trust through MeshNode.applyTrust. Each path
 * first builds TrustCapabilities from the current input and output states and the peer. It then
 * writes a localized outcome string into the result state and returns Unit.INSTANCE.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.capabilities.TrustCapabilities;
import app.renbero.dedup.TrustRequestRecord;
import app.renbero.functional.Function0;
import app.renbero.result.Unit;
import app.renbero.shared.trust.TrustProofMethod;
import app.renbero.trust.MutableState;

public final class TrustProofAction implements Function0 {
    /**
     * The first constructor fixes 2, so it always takes the applyTrust path; the second stores any
     * variant, and every value other than 0 and 1 behaves like 2.
     */
    public final int kind;
    public final TrustRequestRecord peer;
    public final Context context;
    public final app.renbero.mesh.MeshNode mesh;
    public final MutableState input;
    public final MutableState output;
    /**
     * Receives the outcome text; input and output are only read.
     */
    public final MutableState result;

    public TrustProofAction(
            TrustRequestRecord peer,
            Context context,
            app.renbero.mesh.MeshNode mesh,
            MutableState input,
            MutableState output,
            MutableState result) {
        this.kind = 2;
        this.peer = peer;
        this.context = context;
        this.mesh = mesh;
        this.input = input;
        this.output = output;
        this.result = result;
    }

    /**
     * Takes mesh before context, the reverse of the other constructor's parameter order.
     */
    public TrustProofAction(
            TrustRequestRecord peer,
            app.renbero.mesh.MeshNode mesh,
            Context context,
            MutableState input,
            MutableState output,
            MutableState result,
            int variant) {
        this.kind = variant;
        this.peer = peer;
        this.mesh = mesh;
        this.context = context;
        this.input = input;
        this.output = output;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        TrustCapabilities trustCapabilities;
        int messageRes;
        Context context = this.context;
        MutableState state = this.result;
        TrustRequestRecord peer = this.peer;
        MutableState output = this.output;
        MutableState input = this.input;
        switch (kind) {
            case 0: {
                // Capabilities are rebuilt on every invocation, so the input and output values at
                // the moment of the call are used.
                trustCapabilities = TrustRequestScreens.buildCapabilities(TrustRequestScreens.inputValue(input), TrustRequestScreens.outputValue(output), peer);
                String peerId = peer.peerId();
                TrustProofMethod method = TrustProofMethod.REMOTE_SAS;
                byte[] sharedBytes = app.renbero.mesh.MeshNode.SHARED_BYTES;
                // A null result from sendProof selects one message resource and any non-null
                // result the other; the proof is stamped with the current wall-clock time in
                // milliseconds.
                messageRes =
                        mesh.sendProof(
                                        peerId,
                                        trustCapabilities,
                                        method,
                                        System.currentTimeMillis())
                                        == null
                                ? 2131821772
                                : 2131821771;
                state.setValue(context.getString(messageRes));
                return Unit.INSTANCE;
            }
            case 1: {
                trustCapabilities = TrustRequestScreens.buildCapabilities(TrustRequestScreens.inputValue(input), TrustRequestScreens.outputValue(output), peer);
                String peerId = peer.peerId();
                // Same as the REMOTE_SAS path except for the QR method.
                TrustProofMethod method = TrustProofMethod.QR;
                byte[] sharedBytes = app.renbero.mesh.MeshNode.SHARED_BYTES;
                messageRes =
                        mesh.sendProof(
                                        peerId,
                                        trustCapabilities,
                                        method,
                                        System.currentTimeMillis())
                                        == null
                                ? 2131821772
                                : 2131821771;
                state.setValue(context.getString(messageRes));
                return Unit.INSTANCE;
            }
            default: {
                trustCapabilities = TrustRequestScreens.buildCapabilities(TrustRequestScreens.inputValue(input), TrustRequestScreens.outputValue(output), peer);
                // A true result from applyTrust selects its own success message; false reuses the
                // resource that a null sendProof result shows.
                messageRes =
                        app.renbero.mesh.MeshNode.applyTrust(mesh, peer.peerId(), trustCapabilities)
                                ? 2131821804
                                : 2131821772;
                state.setValue(context.getString(messageRes));
                return Unit.INSTANCE;
            }
        }
    }
}
