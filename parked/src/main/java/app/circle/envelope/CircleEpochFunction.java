/*
 * Function object that maps a CircleId to the epoch in its manifest from storage.circleStore, or
 * to null when no manifest is stored. Every functionId value, including ones other than 0 and 1,
 * runs that same lookup.
 */
package app.circle.envelope;

import app.circle.CircleId;
import app.circle.CircleManifest;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CircleEpochFunction implements Function1 {

    public final int functionId;

    /**
     * Its circleStore is read on each call, so the result reflects the manifest stored at that
     * moment.
     */
    public final ContextStorage storage;

    public CircleEpochFunction(ContextStorage contextStorage, int functionId) {
        this.functionId = functionId;
        this.storage = contextStorage;
    }

    @Override
    public final Object invoke(Object p1) {
        // p1 must be a non-null CircleId: a null fails the parameter check, and any other type
        // fails the cast.
        switch (this.functionId) {
            case 0:
                Intrinsics.checkNotNullParameter(p1, "");
                CircleManifest manifest = this.storage.circleStore.getManifest((CircleId) p1);
                return (manifest != null)
                        ? Long.valueOf(manifest.epoch)
                        : null;
            case 1:
                Intrinsics.checkNotNullParameter(p1, "");
                CircleManifest manifest2 = this.storage.circleStore.getManifest((CircleId) p1);
                return (manifest2 != null)
                        ? Long.valueOf(manifest2.epoch)
                        : null;
            default:
                Intrinsics.checkNotNullParameter(p1, "");
                CircleManifest manifest3 = this.storage.circleStore.getManifest((CircleId) p1);
                return (manifest3 != null)
                        ? Long.valueOf(manifest3.epoch)
                        : null;
        }
    }
}
