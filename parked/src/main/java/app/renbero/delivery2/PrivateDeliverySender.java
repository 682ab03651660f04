/*
 * Deferred call that queues a private delivery to recipientKey through
 * MeshNode.queuePrivateDelivery. Kind 0 queues a CHAT_ACTION and any other kind queues a CHAT.
 */
package app.renbero.delivery2;

import H6.Function0;

import app.renbero.mesh.MeshNode;
import app.renbero.mesh.PrivateDeliveryKind;

public final class PrivateDeliverySender implements Function0 {

    public final int kind;
    public final MeshNode mesh;
    public final byte[] recipientKey;
    public final byte[] payload;

    public PrivateDeliverySender(MeshNode meshNode, byte[] bArr, byte[] bArr2, int n) {
        this.kind = n;
        this.mesh = meshNode;
        this.recipientKey = bArr;
        this.payload = bArr2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The payload's length is passed twice, once as an int and once as a long; the
                // payload bytes themselves are not passed.
                return MeshNode.queuePrivateDelivery(this.mesh, this.recipientKey, PrivateDeliveryKind.CHAT_ACTION, this.payload.length, (long) this.payload.length, null, false, 16);
            default:
                return MeshNode.queuePrivateDelivery(this.mesh, this.recipientKey, PrivateDeliveryKind.CHAT, this.payload.length, (long) this.payload.length, null, false, 16);
        }
    }
}
