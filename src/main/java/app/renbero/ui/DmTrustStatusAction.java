/*
 * Runs one of two trust actions for a trust request record and reports the outcome in $statusText.
 * Both use the record's id hex and the String held in $pairedState. Kind 0 submits it as a pair
 * code, and any other kind sends a trust request carrying it as the code. Each boolean result
 * picks one of two string resources.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.store.TrustRequestRecord;
import app.renbero.mesh.MeshNode;

public final class DmTrustStatusAction implements kotlin.jvm.functions.Function0 {
    public final int $kind;
    public final MeshNode $mesh;
    public final TrustRequestRecord $account;
    public final Context $context;
    public final E0.Z_2 $pairedState;
    public final E0.Z_2 $statusText;

    public DmTrustStatusAction(MeshNode meshNode, TrustRequestRecord trustRequestRecord, Context context, E0.Z_2 pairedState, E0.Z_2 statusText, int kind) {
        this.$kind = kind;
        this.$mesh = meshNode;
        this.$account = trustRequestRecord;
        this.$context = context;
        this.$pairedState = pairedState;
        this.$statusText = statusText;
    }

    @Override
    public final Object invoke() {
        switch (this.$kind) {
            case 0: {
                String requestHex = this.$account.getIdHex();
                String value = (String) this.$pairedState.getValue();
                // Here the state value is passed as the third argument with null after it, unlike
                // PairCodeAction, which passes null third and the value fourth.
                boolean submitted = MeshNode.submitPairCode$default(this.$mesh, requestHex, value, null, 0L, 12);
                Context context = this.$context;
                E0.Z_2 statusText = this.$statusText;
                if (submitted) {
                    // 2131821824 is the same resource PairCodeAction shows after a successful
                    // submit.
                    statusText.setValue(context.getString(2131821824));
                } else {
                    statusText.setValue(context.getString(2131821798));
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                String requestHex = this.$account.getIdHex();
                String value = (String) this.$pairedState.getValue();
                // A blank value is sent as no code at all
                String code = Q6.l_2.H(value) ? null : value;
                // A true result shows 2131821808; false shows 2131821772, the resource also used
                // by PeerTrustCheckAction and PairCodeAction.
                int textRes = MeshNode.sendTrustRequest$default(this.$mesh, requestHex, code, 0L, 4) ? 2131821808 : 2131821772;
                String text = this.$context.getString(textRes);
                this.$statusText.setValue(text);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
