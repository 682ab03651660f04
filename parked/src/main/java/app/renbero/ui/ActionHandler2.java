/*
 * Dispatches one Function1 callback per UI action. The constructor fixes an integer kind and four
 * untyped slots, and invoke casts the slots and its argument to what that kind expects. Every
 * branch returns Unit, so results leave by other routes: StateHolder or StateMap writes, a
 * launched coroutine, a started activity, or a callback posted on an executor. Kind 8 and the
 * default branch handle credential and sign-in responses, and they check a CancellationSignal
 * before each callback they post.
 */
package app.renbero.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;

import androidx.credentials.playservices.controllers.identityauth.HiddenActivity;

import app.renbero.delivery.ActionInvoker;
import app.renbero.RenbeRoApp;
import app.renbero.chat.AppScreensKt;
import app.renbero.chat.IndexedLookup;
import app.renbero.delivery2.PairingCandidate;
import app.renbero.internal.CredentialMapper;
import app.renbero.mesh.MeshNode;
import app.renbero.regex.StringUtils;
import app.renbero.transfer.IncomingTransferSummary;
import app.renbero.trust.StateHolder;
import app.renbero.ui.screens.PeerScreenKt;
import app.circle.envelope.CircleEnrollmentCandidate;
import app.circle.envelope.CircleInviteService;
import app.tasks.CallbackTask;
import authapi.CredentialResponse;
import authapi.FlowRequest;
import authapi.SignInResponse;
import composables.ComposableIcon;
import controllers.CancellationChecks;
import controllers.ResultRunnable;
import coroutines.CoroutineLauncher;
import createflow.CredentialFlow;
import createflow.FlowRunnable;
import credentials.CredentialResult;
import credentials.CredentialSuccess;
import credentials.ResultCallback;
import flows.FlowIntents;
import keys.ItemKeySelector;
import launchers.DialogHostState;
import lazylist.LazyItemsScope;
import material.ListKeyAdapter;
import app.cancel.CancellableRequest;
import snapshots.StateMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

// One callback class shared by several screens; kind selects the behaviour.
public final class ActionHandler2 implements Function1 {
    /**
     * Selects the branch in invoke. The four typed constructors fix 3, 6, 2 and 5. Any other value
     * comes from the five-argument constructor, and a value outside 0 to 8 falls to the sign-in
     * branch.
     */
    public final int kind;
    /**
     * The meaning of these slots depends on kind, and invoke casts them on use, so a slot holding
     * the wrong type for its kind fails with a ClassCastException when invoked, not at
     * construction.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Kind 3: first receives a confirmed item, third holds the pending item, second supplies the
     * error text, and fourth collects errors by item key.
     */
    public ActionHandler2(Function1 function1, StateMap stateMap, Context context, StateHolder stateHolder) {
        this.kind = 3;
        this.first = function1;
        this.fourth = stateMap;
        this.second = context;
        this.third = stateHolder;
    }

    /**
     * Kind 6: second is the scope the size loader runs in, third holds the pending transfer
     * summary, and fourth receives the loader's result.
     */
    public ActionHandler2(CoroutineScope coroutineScope, StateHolder stateHolder, RenbeRoApp renbeRoApp, StateHolder stateHolder2) {
        this.kind = 6;
        this.second = coroutineScope;
        this.third = stateHolder;
        this.first = renbeRoApp;
        this.fourth = stateHolder2;
    }

    /**
     * Kind 2: the four arguments reach fetchLastLocation in this constructor's order, since they
     * are passed as second, third, fourth, first.
     */
    public ActionHandler2(Context context, StateHolder stateHolder, StateHolder stateHolder2, StateHolder stateHolder3) {
        this.kind = 2;
        this.second = context;
        this.third = stateHolder;
        this.fourth = stateHolder2;
        this.first = stateHolder3;
    }

    /**
     * Kind 5: third mirrors the switch value, first persists it, second is used for the permission
     * check, and fourth launches the permission request.
     */
    public ActionHandler2(RenbeRoApp renbeRoApp, Context context, DialogHostState dialogHostState, StateHolder stateHolder) {
        this.kind = 5;
        this.first = renbeRoApp;
        this.second = context;
        this.fourth = dialogHostState;
        this.third = stateHolder;
    }

    /**
     * Kinds other than 2, 3, 5 and 6 can only be built here, so the caller must place each slot as
     * the matching case casts it.
     */
    public ActionHandler2(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        Unit unit = Unit.INSTANCE;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (this.kind) {
            case 0:
                // Parses a scanned QR value against the app identity. On failure an error string
                // goes to third and fourth is left as it was. Unlike kind 4, a success does not
                // clear an earlier error in third.
                String value = (String) p1;
                Intrinsics.e(value, "value");
                CircleEnrollmentCandidate parseQrInvite = CircleInviteService.parseQrInvite(((RenbeRoApp) first).getIdentity(), value, null, 6);
                if (parseQrInvite == null) {
                    ((StateHolder) third).setValue(((Context) second).getString(2131820913));
                } else {
                    ((StateHolder) fourth).setValue(parseQrInvite);
                }
                return unit;
            case 1:
                // The item count is list.size() at call time. Keys come from ListKeyAdapter and
                // content types from IndexedLookup, and every row is a RouteActionList bound to
                // the same three callbacks.
                LazyItemsScope LazyColumn = (LazyItemsScope) p1;
                Intrinsics.e(LazyColumn, "$this$LazyColumn");
                Function1 function1 = (Function1) second;
                Function1 function12 = (Function1) third;
                Function1 function13 = (Function1) fourth;
                List list = (List) first;
                LazyColumn.items(list.size(), new ListKeyAdapter(14, new ItemKeySelector(24), list), new IndexedLookup(6, list, false), new ComposableIcon(-632812321, new RouteActionList(list, function1, function12, function13), true));
                return unit;
            case 2:
                // The map's entries are not read; any result triggers fetchLastLocation.
                Intrinsics.e((Map) p1, "it");
                PeerScreenKt.fetchLastLocation((Context) second, (StateHolder) third, (StateHolder) fourth, (StateHolder) first);
                return unit;
            case 3:
                boolean booleanValue = ((Boolean) p1).booleanValue();
                // Takes the pending item and clears the holder before acting, so each pending
                // value is handled at most once. With true it goes to the first callback; with
                // false an error text is stored under the item's key. A null item leads to nothing
                // beyond the clearing.
                StateHolder pendingState = (StateHolder) third;
                KeyedTimestamped keyedTimestamped = (KeyedTimestamped) pendingState.getValue();
                pendingState.setValue(null);
                if (booleanValue && keyedTimestamped != null) {
                    ((Function1) first).invoke(keyedTimestamped);
                } else if (keyedTimestamped != null) {
                    ((StateMap) fourth).put(keyedTimestamped.getKey(), ((Context) second).getString(2131821660));
                }
                return unit;
            case 4:
                String rawCode = (String) p1;
                Intrinsics.e(rawCode, "rawCode");
                // The code is trimmed first, so " AB12 " and "AB12" decode the same. The current
                // wall-clock time is passed along with it.
                PairingCandidate pairingCandidate = ((MeshNode) first).decodePairingCode(System.currentTimeMillis(), StringUtils.trim(rawCode).toString());
                StateHolder errorState = (StateHolder) third;
                if (pairingCandidate == null) {
                    errorState.setValue(((Context) second).getString(2131821399));
                } else {
                    ((StateHolder) fourth).setValue(pairingCandidate);
                    errorState.setValue(null);
                }
                return unit;
            case 5:
                // The UI state is updated before the feature flag is persisted. Permissions are
                // requested only when switching on and hasAllPermissions reports something
                // missing, so switching off never opens the request.
                boolean booleanValue2 = ((Boolean) p1).booleanValue();
                ((StateHolder) third).setValue(Boolean.valueOf(booleanValue2));
                ((RenbeRoApp) first).setFeatureEnabled(booleanValue2);
                if (booleanValue2 && !AppScreensKt.hasAllPermissions((Context) second)) {
                    ((DialogHostState) fourth).launch(AppScreensKt.getRequiredPermissions());
                }
                return unit;
            case 6:
                Uri uri = (Uri) p1;
                // The pending summary is cleared even when uri is null, so a null uri discards it.
                // The size loader starts in the scope from second only when both a uri and a
                // summary exist, and it writes its result through fourth.
                StateHolder summaryState = (StateHolder) third;
                IncomingTransferSummary incomingTransferSummary = (IncomingTransferSummary) summaryState.getValue();
                summaryState.setValue(null);
                if (uri == null || incomingTransferSummary == null) {
                    return unit;
                }
                CoroutineLauncher.launch((CoroutineScope) second, null, new UriSizeLoader((RenbeRoApp) first, incomingTransferSummary, uri, (StateHolder) fourth, null), 3);
                return unit;
            case 7:
                boolean booleanValue3 = ((Boolean) p1).booleanValue();
                // When not ready, remove is called on l2capPeers with second and third, and the
                // fallback message is logged. When ready, the message carries take(8, ...) of
                // fourth. Both paths then publish state.
                MeshNode meshNode = (MeshNode) first;
                if (!booleanValue3) {
                    meshNode.l2capPeers.remove((String) second, (String) third);
                }
                meshNode.log(booleanValue3 ? "L2CAP CoC ready ← ".concat(StringUtils.take(8, (String) fourth)) : "L2CAP CoC fallback → GATT");
                meshNode.publishState();
                return unit;
            case 8:
                // With neither a pending intent nor flow data, ResultRunnable with code 9 is
                // posted to the callback, unless the signal is cancelled.
                CredentialResponse credentialResponse = (CredentialResponse) p1;
                PendingIntent pendingIntent = credentialResponse.pendingIntent;
                CancellationSignal cancellationSignal = (CancellationSignal) first;
                Executor executor = (Executor) third;
                ResultCallback resultCallback = (ResultCallback) fourth;
                FlowRequest flow = credentialResponse.flowRequest;
                if (pendingIntent == null && flow == null) {
                    if (!CancellationChecks.isCancelled(cancellationSignal)) {
                        executor.execute(new ResultRunnable(resultCallback, 9));
                    }
                } else {
                    CredentialFlow credentialFlow = (CredentialFlow) second;
                    // A pending intent is started through HiddenActivity, tagged
                    // CREATE_PUBLIC_KEY_CREDENTIAL. If startActivity throws, a FlowRunnable goes
                    // to the flow's own executor, not to third.
                    if (pendingIntent != null) {
                        Intent intent = new Intent(credentialFlow.context, HiddenActivity.class);
                        FlowIntents.attach(credentialFlow.flowHost, intent, "CREATE_PUBLIC_KEY_CREDENTIAL");
                        intent.putExtra("EXTRA_FLOW_PENDING_INTENT", pendingIntent);
                        try {
                            credentialFlow.context.startActivity(intent);
                        } catch (Exception e) {
                            if (!CancellationChecks.isCancelled(cancellationSignal)) {
                                Executor executor2 = credentialFlow.executor;
                                // The flow's executor must be set by this point; a null one ends
                                // in an exception here instead of a posted failure.
                                if (executor2 == null) {
                                    Intrinsics.i("executor");
                                    throw null;
                                }
                                executor2.execute(new FlowRunnable(credentialFlow, 0));
                            }
                        }
                    }
                    if (flow != null) {
                        // Flow data is converted by CredentialMapper. Only a CredentialSuccess is
                        // delivered, and the method then returns so no failure code follows.
                        CredentialResult credentialResult = CredentialMapper.fromData(flow.type, flow.data);
                        if (credentialResult instanceof CredentialSuccess) {
                            if (!CancellationChecks.isCancelled(cancellationSignal)) {
                                executor.execute(new CallbackTask(6, resultCallback, credentialResult));
                            }
                            return unit;
                        }
                    }
                    // Failure code 8 is posted only when no pending intent was started. After a
                    // launch, a non-success flow posts nothing from this method.
                    if (pendingIntent == null) {
                        if (!CancellationChecks.isCancelled(cancellationSignal)) {
                            executor.execute(new ResultRunnable(resultCallback, 8));
                        }
                    }
                }
                return unit;
            default:
                // Sign-in branch: if the signal is already cancelled, nothing happens. Otherwise
                // the response's pending intent is started through HiddenActivity, tagged
                // BEGIN_SIGN_IN. A failed start posts ResultRunnable with code 10 on executor
                // third, again only if not cancelled by then.
                SignInResponse signInResponse = (SignInResponse) p1;
                CancellationSignal cancellationSignal2 = (CancellationSignal) first;
                if (!CancellationChecks.isCancelled(cancellationSignal2)) {
                    CancellableRequest cancellableRequest = (CancellableRequest) second;
                    Intent intent2 = new Intent(cancellableRequest.context, HiddenActivity.class);
                    FlowIntents.attach(cancellableRequest.observer, intent2, "BEGIN_SIGN_IN");
                    intent2.putExtra("EXTRA_FLOW_PENDING_INTENT", signInResponse.pendingIntent);
                    try {
                        cancellableRequest.context.startActivity(intent2);
                    } catch (Exception e) {
                        if (!CancellationChecks.isCancelled(cancellationSignal2)) {
                            ((Executor) third).execute(new ResultRunnable((ResultCallback) fourth, 10));
                        }
                    }
                }
                return unit;
        }
    }
}
