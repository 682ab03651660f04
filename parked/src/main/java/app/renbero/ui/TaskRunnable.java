/*
 * Packs one of several deferred actions into a single no-argument Kotlin function. The kind code
 * picks a branch in invoke, and the first and second fields hold that branch's two inputs, whose
 * types differ per kind. Kinds 0 to 4 act on app stores, the mesh node or UI state. Any other
 * kind, including the 5 set by the connection constructor, runs the frame-reading loop for a
 * connection.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshNode;
import app.renbero.help.CallHistoryEntry;
import app.renbero.dedup.TrustRequestRecord;
import app.renbero.transfer.OutgoingTransferSummary;
import app.chat.RankedValue;
import app.chat.RecordStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TaskRunnable implements Function0 {

    /**
     * Selects the invoke branch; every value outside 0 to 4 falls to the default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // Reads HTTP/2 frames from the reader until the stream ends
    public TaskRunnable(q7.n_2 connection, q7.r_2 reader) {
        // The reader goes in first and the connection in second, matching the order in which the
        // default branch casts them back.
        this.kind = 5;
        this.second = connection;
        this.first = reader;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                String id = ((CallHistoryEntry) this.second).peerIdHex;
                ((Function1) this.first).invoke(id);
                return Unit.INSTANCE;
            case 1:
                RecordStore recordStore = ((RenbeRoApp) this.first).getRecordStore();
                String targetId = ((RankedValue) this.second).idHex;
                // The read of the current list and the publish of the filtered one happen under
                // the store's lock, so other code holding the same lock cannot run between them.
                synchronized (recordStore) {
                    Intrinsics.checkNotNullParameter(targetId, "idHex");
                    // Nothing is published when the store is unhealthy or the lowercased id fails
                    // ID_PATTERN; for example an id "AB12" is checked as "ab12", while the filter
                    // below still uses the original string.
                    if (recordStore.healthy) {
                        String lowerCase = targetId.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        if (RecordStore.ID_PATTERN.b(lowerCase)) {
                            Iterable values = (Iterable) recordStore.state.getValue();
                            ArrayList arrayList = new ArrayList();
                            for (Object obj : values) {
                                // Keeps each entry for which Q6.s_2.j returns false, building a
                                // new list rather than editing the current value.
                                if (!Q6.s_2.j(((RankedValue) obj).idHex, targetId)) {
                                    arrayList.add(obj);
                                }
                            }
                            recordStore.publish(arrayList);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 2:
                TrustRequestRecord record = (TrustRequestRecord) this.first;
                // A null record makes this kind a no-op.
                if (record != null) {
                    MeshNode mesh = ((RenbeRoApp) this.second).getMeshNode();
                    String hex = record.requestHex();
                    // The broadcast is stamped with the wall-clock time at invocation, not at
                    // construction.
                    mesh.broadcastRequest(System.currentTimeMillis(), hex);
                }
                return Unit.INSTANCE;
            case 3:
                ((RenbeRoApp) this.first).getTransferStore().removeTransfer(((OutgoingTransferSummary) this.second).fileId);
                return Unit.INSTANCE;
            case 4:
                ((E0.Z_2) this.second).setValue((OutgoingTransferSummary) this.first);
                return Unit.INSTANCE;
            default:
                q7.n_2 connection = (q7.n_2) this.second;
                q7.r_2 reader = (q7.r_2) this.first;
                try {
                    // The first read is called with true and must succeed; a false result becomes
                    // an IOException and is handled like a read failure. Later reads pass false
                    // and loop until one returns false.
                    if (!reader.a(true, this)) {
                        throw new IOException("Required SETTINGS preface not received");
                    }
                    do {
                    } while (reader.a(false, this));
                } catch (IOException e) {
                    connection.a(2, 2, e);
                    k7.b_2.d(reader);
                    return Unit.INSTANCE;
                } catch (Throwable th) {
                    connection.a(3, 3, null);
                    k7.b_2.d(reader);
                    throw th;
                }
                connection.a(1, 9, null);
                k7.b_2.d(reader);
                return Unit.INSTANCE;
        }
    }
}
