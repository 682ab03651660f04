package app.renbero.ui;

import android.content.Context;

import app.renbero.mesh.PeerStorage;
import app.renbero.dedup.TrustRequestRecord;

/**
 * Action that performs one trust-request operation chosen by kind and writes the resulting status
 * text into message.
 */
public final class MeshStatusText implements H6.a_2 {
    public final int kind;
    public final Context context;
    public final PeerStorage peerStorage;
    public final TrustRequestRecord record;
    public final E0.Z_2 message;

    public MeshStatusText(Context context, PeerStorage peerStorage, TrustRequestRecord record, E0.Z_2 message, int kind) {
        this.kind = kind;
        this.context = context;
        this.peerStorage = peerStorage;
        this.record = record;
        this.message = message;
    }

    /**
     * This constructor always selects the refresh action, kind 1.
     */
    public MeshStatusText(PeerStorage peerStorage, TrustRequestRecord record, Context context, E0.Z_2 message) {
        kind = 1;
        this.peerStorage = peerStorage;
        this.record = record;
        this.context = context;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        int failureRes = 2131821772;
        s6.x_2 unit = s6.x_2.a;
        E0.Z_2 message = this.message;
        Context context = this.context;
        PeerStorage peerStorage = this.peerStorage;
        TrustRequestRecord record = this.record;
        switch (kind) {
            case 0:
                // Approves by the request's hex form. The success or failure text replaces any
                // earlier message.
                message.setValue(context.getString(PeerStorage.approve(peerStorage, record.requestHex()) ? 2131821801 : failureRes));
                return unit;
            case 1:
                {
                    String requestHex = record.requestHex();
                    byte[] headerBytes = PeerStorage.HEADER_BYTES;
                    // A failed refresh shows an error text; success clears it.
                    message.setValue(peerStorage.refresh(System.currentTimeMillis(), requestHex) ? null : context.getString(2131821784));
                    return unit;
                }
            default:
                // Any kind other than 0 or 1 approves with the request's payload attached.
                message.setValue(context.getString(PeerStorage.approveWithPayload(peerStorage, record.requestHex(), record.request.payload) ? 2131821804 : failureRes));
                return unit;
        }
    }
}
