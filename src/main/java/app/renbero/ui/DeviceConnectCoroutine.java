package app.renbero.ui;

import androidx.compose.runtime.MutableState;

import app.renbero.sync.AccountApi;
import app.renbero.sync.AndroidAccountPairing;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * The account screen's device-connect launch block (a suspend block, as the later version compiled
 * it): runs deviceConnect, which approves the pairing into the device list, refreshes the pending
 * pairings, writes the status text and clears the busy flag.
 */
public final class DeviceConnectCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountApi repository;
    public final String accountId;
    public final AndroidAccountPairing pairing;
    public final MutableState devicesState;
    public final MutableState pairingsState;
    public final MutableState statusState;
    public final MutableState busyState;
    private int label;

    public DeviceConnectCoroutine(AccountApi repository, String accountId, AndroidAccountPairing pairing, MutableState devicesState,
            MutableState pairingsState, MutableState statusState, MutableState busyState, Continuation continuation) {
        super(2, continuation);
        this.repository = repository;
        this.accountId = accountId;
        this.pairing = pairing;
        this.devicesState = devicesState;
        this.pairingsState = pairingsState;
        this.statusState = statusState;
        this.busyState = busyState;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DeviceConnectCoroutine(this.repository, this.accountId, this.pairing, this.devicesState, this.pairingsState,
                this.statusState, this.busyState, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DeviceConnectCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                this.label = 1;
                if (DeviceConnectCoroutineKt.deviceConnect(this.repository, this.accountId, this.pairing, this.devicesState,
                        this.pairingsState, this.statusState, this.busyState, this) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
