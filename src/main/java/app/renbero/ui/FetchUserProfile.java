package app.renbero.ui;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import app.renbero.RenbeRoApp;
import app.renbero.sync.AccountApi;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * The history-sync switch's launch block (a suspend block, as the later version compiled it): runs
 * fetchUserProfile for the account, which puts the timeline sync volume in the first state, a
 * failure's text in the second and clears the running flag.
 */
public final class FetchUserProfile extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String accountId;
    public final Context context;
    public final RenbeRoApp app;
    public final AccountApi repository;
    public final MutableState volumeState;
    public final MutableState errorState;
    public final MutableState runningState;
    private int label;

    public FetchUserProfile(String accountId, Context context, RenbeRoApp app, AccountApi repository,
            MutableState volumeState, MutableState errorState, MutableState runningState, Continuation continuation) {
        super(2, continuation);
        this.accountId = accountId;
        this.context = context;
        this.app = app;
        this.repository = repository;
        this.volumeState = volumeState;
        this.errorState = errorState;
        this.runningState = runningState;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The launch value is ignored. The copy carries the same account, context and states, so
        // every run writes to the same three states.
        return new FetchUserProfile(this.accountId, this.context, this.app, this.repository, this.volumeState,
                this.errorState, this.runningState, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // invoke never runs this instance. It builds a fresh copy, so each start begins at label
        // 0.
        return ((FetchUserProfile) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Label 0 is the first entry and 1 the resumption after fetchUserProfile suspended. Any
        // other label means a resume without invoke.
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // The label is set before the call, so a resumption takes case 1 instead of
                // fetching again.
                this.label = 1;
                if (FetchUserProfileKt.fetchUserProfile(this.accountId, this.context, this.app, this.repository,
                        this.volumeState, this.errorState, this.runningState, this) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                // A failure raised while fetchUserProfile was suspended is rethrown here and ends
                // the block.
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // The block's own result is always Unit. The outcome reaches the screen only through the
        // three states.
        return Unit.INSTANCE;
    }
}
