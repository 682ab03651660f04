/*
 * Performs one of several actions chosen by the kind value given at construction: opening the
 * Bluetooth or location settings screen, starting the mesh service, opening a web page in a
 * viewer, or creating a VoiceRecorder. It is built with a context and kind, then run through the
 * Function0 invoke() call.
 */
package app.renbero.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.ResultKt;
import app.renbero.internal.MeshServiceController;
import app.renbero.mesh.MeshForegroundService;
import app.renbero.speech.VoiceRecorder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NavigationAction implements Function0 {
    // Selects which action invoke() performs.
    public final int kind;
    public final Context context;

    /**
     * Neither argument is checked here, so an out-of-range kind is only handled later by
     * invoke()'s default branch.
     */
    public NavigationAction(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Context context = this.context;
        switch (kind) {
            case 0:
                try {
                    context.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS").addFlags(268435456));
                } catch (Throwable th) {
                    // A missing settings screen or a rejected start is reported through ResultKt
                    // rather than thrown to the caller.
                    ResultKt.createFailure(th);
                }
                return unit;
            case 1:
                try {
                    // Same as case 0 but for the location settings screen; any failure is
                    // swallowed and unit is still returned.
                    context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS").addFlags(268435456));
                } catch (Throwable th2) {
                    ResultKt.createFailure(th2);
                }
                return unit;
            case 2:
                int serviceState = MeshForegroundService.$stable;
                MeshServiceController.startMeshService(context);
                return unit;
            case 3:
                // Cases 3 to 5 have no try block, so a failure from startActivity reaches the
                // caller of invoke().
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://sample-app.example/account")));
                return unit;
            case 4:
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://sample-app.example/account")));
                return unit;
            case 5:
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://sample-app.example")));
                return unit;
            default:
                // Any kind outside 0 to 5, such as 6 or -1, returns a new VoiceRecorder rather
                // than Unit.
                return new VoiceRecorder(context);
        }
    }
}
