/*
 * Works out a trust status text for one peer and puts it into pairedState. Kind 0 hands the peer
 * key to MeshNode.resolveTrust in DEFAULT mode and shows the text from
 * AccountScreenKt.trustOutcomeText. Every other kind decodes the peer key from hex and checks the
 * trust store's active requests. A matching request that is still pending wins at once. Otherwise
 * the method checks whether all matching ACTIVE or REVOKED requests are settled. A single
 * timestamp taken at the start is used for every store and mesh query.
 */
package app.renbero.ui;

import P5.E7_2;

import android.content.Context;

import app.renbero.dedup.TrustRequestRecord;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.resolve.ResolveMode;
import app.renbero.store.TrustRequestStatus;
import app.renbero.trust.TrustStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class PeerTrustCheckAction implements H6.a_2 {
    public final int $kind;
    public final Context $context;
    public final MeshNode $mesh;
    public final String $peerKey;
    public final E0.Z_2 $pairedState;

    public PeerTrustCheckAction(Context context, MeshNode meshNode, String str, E0.Z_2 pairedState, int kind) {
        this.$kind = kind;
        this.$context = context;
        this.$mesh = meshNode;
        this.$peerKey = str;
        this.$pairedState = pairedState;
    }

    @Override
    public final Object invoke() {
        s6.x_2 unit = s6.x_2.a;
        E0.Z_2 pairedState = this.$pairedState;
        Context context = this.$context;
        String peerKey = this.$peerKey;
        MeshNode mesh = this.$mesh;
        switch (this.$kind) {
            case 0:
                // Any kind value other than 0 takes the default branch below, not just 1.
                pairedState.setValue(AccountScreenKt.trustOutcomeText(context, MeshNode.resolveTrust(mesh, peerKey, ResolveMode.DEFAULT)));
                return unit;
            default: {
                byte[] emptyKey = MeshNode.EMPTY_KEY;
                long currentTimeMillis = System.currentTimeMillis();
                Object decoded;
                try {
                    // A thrown decode error is caught and becomes the result value; when that
                    // value is an s6.j_2 the key is treated as having no bytes, so malformed hex
                    // yields resource 2131821772 instead of throwing.
                    decoded = HexKt.hexToBytes(peerKey);
                } catch (Throwable e) {
                    decoded = E7_2.a(e);
                }
                byte[] peerBytes = (byte[]) (decoded instanceof s6.j_2 ? null : decoded);
                int textRes;
                if (peerBytes != null) {
                    TrustStore trustStore = mesh.trustStore;
                    // The same currentTimeMillis is passed here, to the second activeRequests call
                    // and to isRequestSettled, so all three see one instant.
                    List requests = trustStore.activeRequests(currentTimeMillis);
                    boolean empty = requests.isEmpty();
                    byte[] ownKey = mesh.ownKey;
                    // A still pending request for this peer means there is nothing settled yet
                    pending: {
                        if (!empty) {
                            Iterator iterator = requests.iterator();
                            TrustRequestRecord record;
                            byte[] recordKey;
                            do {
                                if (!iterator.hasNext()) {
                                    break pending;
                                }
                                record = (TrustRequestRecord) iterator.next();
                                // Records whose peerKey returns null for our own key are skipped,
                                // as are records for other peers or with any status besides the
                                // two listed.
                                recordKey = record.peerKey(ownKey);
                            } while (recordKey == null || !Arrays.equals(recordKey, peerBytes)
                                    || !t6.B_2.d(new TrustRequestStatus[]{TrustRequestStatus.PENDING,
                                    TrustRequestStatus.ACCEPTED_PENDING_PROOF}).contains(record.status));
                            // Only reached when the do-while stops on a record for this peer with
                            // a PENDING or ACCEPTED_PENDING_PROOF status; running out of records
                            // breaks out of the labelled block instead.
                            textRes = 2131821772;
                            pairedState.setValue(context.getString(textRes));
                            return unit;
                        }
                    }
                    // Second pass: collect only ACTIVE or REVOKED records whose derived peer key
                    // equals the decoded bytes.
                    Iterable activeRequests = trustStore.activeRequests(currentTimeMillis);
                    ArrayList matching = new ArrayList<>();
                    for (Object item : activeRequests) {
                        TrustRequestRecord record = (TrustRequestRecord) item;
                        if (t6.B_2.d(new TrustRequestStatus[]{TrustRequestStatus.ACTIVE, TrustRequestStatus.REVOKED})
                                .contains(record.status)) {
                            byte[] recordKey = record.peerKey(ownKey);
                            if (recordKey != null && Arrays.equals(recordKey, peerBytes)) {
                                matching.add(item);
                            }
                        }
                    }
                    ArrayList requestHexes = new ArrayList<>(t6.n_2.n(matching, 10));
                    int size = matching.size();
                    int index = 0;
                    while (index < size) {
                        Object item = matching.get(index);
                        index++;
                        requestHexes.add(((TrustRequestRecord) item).requestHex());
                    }
                    int hexCount = requestHexes.size();
                    // The loop does not stop at the first unsettled request, so isRequestSettled
                    // is called for every collected request hex.
                    boolean allSettled = true;
                    int hexIndex = 0;
                    while (hexIndex < hexCount) {
                        Object hex = requestHexes.get(hexIndex);
                        hexIndex++;
                        if (!mesh.isRequestSettled(currentTimeMillis, (String) hex)) {
                            allSettled = false;
                        }
                    }
                    // allSettled starts true, so the emptiness check is what keeps a peer with no
                    // matching requests off resource 2131821839. Example: two matching ACTIVE
                    // records, one settled and one not, give 2131821772.
                    if (!requestHexes.isEmpty() && allSettled) {
                        textRes = 2131821839;
                    } else {
                        textRes = 2131821772;
                    }
                } else {
                    textRes = 2131821772;
                }
                pairedState.setValue(context.getString(textRes));
                return unit;
            }
        }
    }
}
