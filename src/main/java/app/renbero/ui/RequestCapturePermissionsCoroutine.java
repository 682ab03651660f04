/*
 * A suspend lambda that requests the camera and record-audio permissions together, at most once
 * per state. It completes without suspending. If the camera is not yet granted and
 * $requestAudioPermission is still false, it sets that state to true and then asks the launcher
 * for both permissions in one request. Because the state is set before the request and is checked
 * on every run, later runs that share it do not request again unless something resets it to false.
 */
package app.renbero.ui;

import app.renbero.dialog.DialogHostState;
import app.renbero.internal.ResultUtils;
import app.renbero.trust.MutableState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RequestCapturePermissionsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MutableState $cameraGranted$delegate;
    public final DialogHostState $permissionLauncher;
    public final MutableState $requestAudioPermission;

    public RequestCapturePermissionsCoroutine(DialogHostState dialogHostState, MutableState mutableState, MutableState mutableState2, Continuation continuation) {
        super(2, continuation);
        this.$permissionLauncher = dialogHostState;
        this.$cameraGranted$delegate = mutableState;
        this.$requestAudioPermission = mutableState2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance through create and runs it with Unit as the resume
        // value, so runs share nothing except the MutableState holders.
        return ((RequestCapturePermissionsCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        DialogHostState dialogHostState = this.$permissionLauncher;
        MutableState mutableState = this.$cameraGranted$delegate;
        // The scope argument is not stored; the copy receives the same three holders and the new
        // continuation.
        RequestCapturePermissionsCoroutine requestCapturePermissionsCoroutine = new RequestCapturePermissionsCoroutine(dialogHostState, mutableState, this.$requestAudioPermission, continuation);
        return requestCapturePermissionsCoroutine;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value is a failure result; on a normal run it is Unit and passes
        // through.
        ResultUtils.throwOnFailure(obj);
        // Both states must hold non-null Booleans, since they are unboxed directly.
        if (!((Boolean) this.$cameraGranted$delegate.getValue()).booleanValue()) {
            MutableState mutableState = this.$requestAudioPermission;
            if (!((Boolean) mutableState.getValue()).booleanValue()) {
                // Setting the state before the request means that any later run, including one
                // started while the request is still in progress, skips the request.
                mutableState.setValue(Boolean.TRUE);
                this.$permissionLauncher.launch(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"});
            }
        }
        return Unit.INSTANCE;
    }
}
