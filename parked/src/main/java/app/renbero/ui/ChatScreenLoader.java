/*
 * Coroutine body that starts the chat list load while the connectedState flag reads false. On that
 * run it sets the flag to true and passes a new LoadChatListTask, carrying the repository,
 * context, app and every captured state holder, to T6.A_2.t with the scope. create copies all
 * captured fields into a new instance bound to the supplied continuation, and invoke runs that
 * copy's invokeSuspend. A run that finds the flag already true returns Unit without building a
 * task.
 */
package app.renbero.ui;

import P5.E7_2;

import android.content.Context;

import app.renbero.RenbeRoApp;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.renbero.sync.AccountApi;

public final class ChatScreenLoader extends SuspendLambda implements Function2 {
    public ChatScreenLoader(CoroutineScope scope, E0.Z_2 connectedState, AccountApi repository, E0.Z_2 peersState,
        E0.Z_2 pendingState, E0.Z_2 selectedState, E0.Z_2 errorState, E0.Z_2 busyState,
        E0.Z_2 detailsState, Context context, RenbeRoApp app, E0.Z_2 stateN2, E0.Z_2 stateO2, E0.Z_2 stateP2,
        E0.Z_2 stateQ2, E0.Z_2 stateR2, E0.Z_2 stateS2, E0.Z_2 stateT2,
        Continuation continuation) {
        // Arity 2 matches Function2, whose invoke takes a value and the continuation.
        super(2, continuation);
        this.scope=scope; this.connectedState=connectedState; this.repository=repository; this.peersState=peersState;
        this.pendingState=pendingState; this.selectedState=selectedState; this.errorState=errorState; this.busyState=busyState;
        this.detailsState=detailsState; this.context=context; this.app=app; this.stateN2=stateN2; this.stateO2=stateO2;
        this.stateP2=stateP2; this.stateQ2=stateQ2; this.stateR2=stateR2; this.stateS2=stateS2; this.stateT2=stateT2;
    }

    public final Context context;
    public final RenbeRoApp app;
    public final CoroutineScope scope;
    public final E0.Z_2 connectedState;
    public final AccountApi repository;
    public final E0.Z_2 pendingState;
    public final E0.Z_2 peersState;
    public final E0.Z_2 selectedState;
    public final E0.Z_2 errorState;
    public final E0.Z_2 busyState;
    public final E0.Z_2 detailsState;
    public final E0.Z_2 stateN2;
    public final E0.Z_2 stateO2;
    public final E0.Z_2 stateP2;
    public final E0.Z_2 stateQ2;
    public final E0.Z_2 stateR2;
    public final E0.Z_2 stateS2;
    public final E0.Z_2 stateT2;
    /**
     * Each call builds a fresh copy through create, so separate runs never share one instance's
     * coroutine state. p1 itself is not used by create.
     */
    @Override public final Object invoke(Object p1, Object p2) {
        return ((ChatScreenLoader)create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override public final Continuation create(Object value, Continuation continuation) {
        // Every captured field is passed through unchanged; only the continuation differs between
        // instances.
        return new ChatScreenLoader(scope,connectedState,repository,peersState,pendingState,selectedState,errorState,busyState,detailsState,
            context,app,stateN2,stateO2,stateP2,stateQ2,stateR2,stateS2,stateT2,continuation);
    }

    @Override public final Object invokeSuspend(Object result) {
        E7_2.b(result);
        Context activity=context;
        RenbeRoApp chatApp=app;
        E0.Z_2 connectedState=this.connectedState;
        // The flag is set before launching so the load starts only once.
        if(!AccountScreenKt.readEnabled(connectedState)){
            connectedState.setValue(Boolean.TRUE);
            // The task receives the same state holders, including connectedState itself, plus null
            // as its final argument.
            LoadChatListTask loadTask=new LoadChatListTask(repository,peersState,pendingState,selectedState,errorState,
                busyState,detailsState,activity,chatApp,stateN2,stateO2,stateP2,stateQ2,stateR2,stateS2,stateT2,
                connectedState,null);
            // invokeSuspend does not wait on anything after this call and returns Unit right away.
            T6.A_2.t(scope,null,loadTask,3);
        }
        return Unit.INSTANCE;
    }
}
