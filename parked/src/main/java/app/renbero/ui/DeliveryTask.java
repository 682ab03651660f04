/*
 * Packages one of two deferred actions as a no-argument function, with the constructor used
 * deciding the mode and what each shared field holds. Mode 0 sends a DISAPPEARING_POLICY action
 * for a chat target through the app object, reports failure into one state holder and clears
 * another. Mode 1 asks a mesh node to deliver a private payload and returns that call's result.
 * The fields are untyped so both modes can share them, and invoke casts them back according to the
 * mode.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshNode;
import app.renbero.mesh.PrivateDeliveryKind;
import app.renbero.shared.chat.ChatActionKind;
import app.renbero.trust.MutableState;
import filetransfer.FileOffer;
import filetransfer.FileRef;

import java.io.Serializable;

public final class DeliveryTask implements Functions.Function0 {
    public final int mode;
    public final Object receiver;
    public final Serializable payload;
    public final long timeout;
    public final Object context;
    public final Object state;
    public final Object extra;

    public DeliveryTask(RenbeRoApp receiver, String target, long timeout, Context context, MutableState errorMessage, MutableState inProgress) {
        this.mode = 0;
        this.receiver = receiver;
        this.payload = target;
        this.timeout = timeout;
        this.context = context;
        this.state = errorMessage;
        this.extra = inProgress;
    }

    /**
     * Mode 1 stores the kind in context and the data array in state. The field names do not match
     * their contents in this mode.
     */
    public DeliveryTask(MeshNode receiver, byte[] payload, PrivateDeliveryKind kind, byte[] data, long timeout, FileRef fileRef) {
        this.mode = 1;
        this.receiver = receiver;
        this.payload = payload;
        this.context = kind;
        this.state = data;
        this.timeout = timeout;
        this.extra = fileRef;
    }

    @Override
    public final Object invoke() {
        Object result;
        int i = this.mode;
        Object state = this.state;
        Object extra = this.extra;
        Serializable payload = this.payload;
        Object receiver = this.receiver;
        Object context = this.context;
        switch (i) {
            case 0:
                // A fresh 8-byte array passed as the action's id bytes.
                byte[] emptyId = new byte[8];
                ChatActionKind chatActionKind = ChatActionKind.DISAPPEARING_POLICY;
                long duration = this.timeout;
                // Lower 32 bits of the value, big-endian.
                byte[] policyBytes = {(byte) (duration >>> 24), (byte) (duration >>> 16), (byte) (duration >>> 8), (byte) duration};
                // A false result stores an error string from resources in the first state holder.
                // The second holder is set to FALSE in either case.
                if (!((RenbeRoApp) receiver).applyAction((String) payload, emptyId, chatActionKind, policyBytes)) {
                    ((MutableState) state).setValue(((Context) context).getString(2131820753));
                }
                ((MutableState) extra).setValue(Boolean.FALSE);
                return Values.Unit.INSTANCE;
            default:
                byte[] array = (byte[]) state;
                FileRef fileRef = (FileRef) extra;
                // Passes only the data array's length, not its contents. The byte count is added
                // only when the file reference is a FileOffer and is null otherwise.
                result = ((MeshNode) receiver).deliver((byte[]) payload, (PrivateDeliveryKind) context, array.length, this.timeout, fileRef instanceof FileOffer ? Long.valueOf(((FileOffer) fileRef).byteCount) : null, false, false);
                return result;
        }
    }
}
