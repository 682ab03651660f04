package app.renbero.ui;

import app.renbero.sync.AccountApi;
import app.renbero.sync.AndroidAccountDevice;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * The account screen's device task (a suspend block, as the later version compiled it): kind 0
 * revokes the device, any other kind hands it the root role, through AccountApi; its result is the
 * device list the server returns.
 */
public final class ItemQueryTask extends SuspendLambda implements Function1<Object, Object> {
    public final AccountApi api;
    public final String accountId;
    public final AndroidAccountDevice device;
    /**
     * 0 revokes the device, and every other value hands it the root role.
     */
    public final int kind;
    private int label;

    public ItemQueryTask(AccountApi api, String accountId, AndroidAccountDevice device, Continuation continuation, int kind) {
        super(1, continuation);
        this.api = api;
        this.accountId = accountId;
        this.device = device;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Continuation continuation) {
        // create copies kind, so a rerun repeats the same action on the same device.
        return new ItemQueryTask(this.api, this.accountId, this.device, continuation, this.kind);
    }

    @Override
    public final Object invoke(Object continuation) {
        return ((ItemQueryTask) create((Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0: {
                ResultKt.throwOnFailure(result);
                // The label is set before the call, so a resumption lands in case 1 rather than
                // sending the request twice.
                this.label = 1;
                // Only the device key is sent, together with the account id.
                String deviceKey = this.device.deviceKey;
                Object devices = this.kind == 0
                        ? this.api.revokeDevice(this.accountId, deviceKey, (Continuation) this)
                        : this.api.transferRoot(this.accountId, deviceKey, (Continuation) this);
                // The device list itself is the block's result. It is returned directly when the
                // call finishes without suspending.
                return devices == suspended ? suspended : devices;
            }
            case 1:
                ResultKt.throwOnFailure(result);
                // After a suspension, result holds the list or its failure, and throwOnFailure
                // rethrows the failure.
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
