/*
 * Provides one-argument callbacks bound to a Context. Two of the cases react to a permission
 * result map by starting the mesh service when Bluetooth permissions are held, and one sets a
 * localized content description on a semantics receiver.
 */
package app.renbero.chat;

import android.content.Context;

import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import kotlin.jvm.functions.Function1;

import app.renbero.internal.MeshServiceController;

import app.renbero.mesh.MeshForegroundService;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ContextCallback implements Function1 {
    /**
     * Case 0 and the default run the same code, so every index except 1 takes the service path.
     */
    public final int caseIndex;
    public final Context context;

    public ContextCallback(Context context, int i) {
        this.caseIndex = i;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        Context context = this.context;
        switch (this.caseIndex) {
            case 0:
                Intrinsics.checkNotNullParameter((Map) obj, "it");
                // The map's entries are not read. The decision comes from a fresh
                // hasBluetoothPermissions check on the context, so the service starts only when
                // that check reports true.
                if (AppScreensKt.hasBluetoothPermissions(context)) {
                    int i = MeshForegroundService.$stable;
                    MeshServiceController.startMeshService(context);
                }
                return unit;
            case 1:
                SemanticsPropertyReceiver semanticsPropertyReceiver = (SemanticsPropertyReceiver) obj;
                Intrinsics.checkNotNullParameter(semanticsPropertyReceiver, "$this$semantics");
                // The description text comes from a string resource of the context and is checked
                // for null before it is set.
                String string = context.getString(2131820671);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                SemanticsPropertiesKt.setContentDescription(semanticsPropertyReceiver, string);
                return unit;
            default:
                Intrinsics.checkNotNullParameter((Map) obj, "it");
                if (AppScreensKt.hasBluetoothPermissions(context)) {
                    int i2 = MeshForegroundService.$stable;
                    MeshServiceController.startMeshService(context);
                }
                return unit;
        }
    }
}
