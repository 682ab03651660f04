/*
 * Callback that takes an entered pair code string and submits it for a trust request record. It
 * succeeds only while $pairedState holds false. On success it sets the state to TRUE and shows
 * resource 2131821824 in $statusText. The two kinds differ only in what they do when no pairing
 * happens.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.store.TrustRequestRecord;
import app.renbero.mesh.MeshNode;

public final class PairCodeAction implements H6.c_2 {
    public final int $kind;
    public final MeshNode $mesh;
    public final TrustRequestRecord $account;
    public final Context $context;
    public final E0.Z_2 $pairedState;
    public final E0.Z_2 $statusText;

    public PairCodeAction(MeshNode meshNode, TrustRequestRecord trustRequestRecord, Context context, E0.Z_2 pairedState, E0.Z_2 statusText, int kind) {
        this.$kind = kind;
        this.$mesh = meshNode;
        this.$account = trustRequestRecord;
        this.$context = context;
        this.$pairedState = pairedState;
        this.$statusText = statusText;
    }

    @Override
    public final Object c(Object obj) {
        switch (this.$kind) {
            case 0: {
                String value = (String) obj;
                E0.Z_2 pairedState = this.$pairedState;
                // Here $pairedState holds a Boolean, while DmTrustStatusAction reads a String from
                // its own state of the same name.
                boolean paired = (Boolean) pairedState.getValue();
                Context context = this.$context;
                E0.Z_2 statusText = this.$statusText;
                // Once paired, the submit is skipped; the check below is then also false, so
                // nothing changes.
                if (!paired) {
                    String requestHex = this.$account.getIdHex();
                    // The entered value goes in as the fourth argument with null as the third.
                    if (MeshNode.submitPairCode$default(this.$mesh, requestHex, null, value, 0L, 10)) {
                        pairedState.setValue(Boolean.TRUE);
                        statusText.setValue(context.getString(2131821824));
                        return kotlin.Unit.INSTANCE;
                    }
                }
                // Reached when the submit returned false or was skipped; only the unpaired case
                // gets resource 2131821772.
                if (!((Boolean) pairedState.getValue())) {
                    statusText.setValue(context.getString(2131821772));
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                String v = (String) obj;
                E0.Z_2 pairedState = this.$pairedState;
                // Unlike kind 0, a failed submit leaves $statusText as it was.
                if (!((Boolean) pairedState.getValue())) {
                    String requestHex = this.$account.getIdHex();
                    if (MeshNode.submitPairCode$default(this.$mesh, requestHex, null, v, 0L, 10)) {
                        pairedState.setValue(Boolean.TRUE);
                        String text = this.$context.getString(2131821824);
                        this.$statusText.setValue(text);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
