/*
 * Packs many small, unrelated callbacks into one Function1 whose invoke picks a branch by the
 * integer kind. Each branch casts first, second and the call argument to the types it expects, so
 * the constructor's three arguments must be chosen together. The branches are predicates (trust
 * request lookup, transcript membership, mailbox filtering), Compose DisposableEffect setups,
 * permission and credential flow handlers, list builders and a relay-aware peer ordering step. No
 * state is shared between branches; only branch 2 changes state it was given, and each call works
 * on the captured pair and its argument alone.
 */
package app.renbero.dedup;

import Preconditions.ContinuationRef;
import Preconditions.Intrinsics;

import binding.ItemBinder;

import functions.Function1;

import app.renbero.trust.CounterState;
import app.renbero.trust.DisposableScope;
import app.renbero.trust.MutableState;
import app.renbero.trust.TrustStore;

import app.galrabex.RoutePlanner;

import app.renbero.internal.ListUtils;
import app.renbero.internal.MeshServiceController;
import app.renbero.internal.ResultUtils;
import app.renbero.internal.SaveCoroutine;

import app.renbero.chat.IndexedLookup;
import app.renbero.chat.LifecycleFlagObserver;

import app.renbero.ui.DisposeAction;
import app.renbero.ui.ItemMapper;
import app.renbero.ui.ListItemComposable;

import app.renbero.regex.MergeConfig;
import app.renbero.regex.StringUtils2;

import app.chat.ChatMessage;

import app.renbero.delivery2.DeliveryStore;
import app.renbero.delivery2.PeerInfo;

import app.renbero.lan.PendingDirectLanText;

import app.ui.dispatch.HandlerDispatcher;

import disposal.LifecycleDisposable;
import composables.ComposableIcon;
import lists.ItemList;
import units.SizeValue;
import lazy.LazyListScope;
import outcome.SuccessResult;
import runtime.Failure;
import runtime.Unit;

import coroutines.CoroutineLauncher;

import telecom.connection.Call;

import app.call.CallAudioManager;
import app.call.CallStartLauncher;
import app.call.CallStateCollector;
import app.call.DeviceStateCollector;
import app.call.StateFlowCollector;

import app.model.IntentHolder;

import app.tasks.SignInTask;

import app.signaling.BrowserLinkManager;
import app.signaling.NativeSignalSession;
import app.signaling.WebRtcIceServer;
import app.signaling.WebRtcPeerEngine;

import app.call.mailbox.CallIceServer;
import app.call.mailbox.CallMailbox;
import app.call.mailbox.InboundMessage;
import app.call.mailbox.TurnAllocationOutcome;

import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshForegroundService;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.store.TrustRequestDirection;
import app.renbero.store.TrustRequestStatus;

import services.ServiceHolder;
import results.ResultSink;
import results.ScopeOwner;
import bluetooth.BluetoothEndpoint;
import scanner.ScanCallback;
import constants.BluetoothConstants;
import callbacks.CancelRunnable;
import scanning.ScanListener;
import events.ScanEvent;
import holders.ContextHolder;
import cancellation.CancellationChecker;
import dispatch.IntentExtras;
import dispatch.ScanDispatch;
import collections.CollectionUtils;
import collections.IterableUtils;
import collections.MapUtils;
import credentialcreation.CreateCredentialSession;
import credentialcreation.CreateRunnable;
import handlers.ResumeRunnable;
import media.TranscriptDocument;

import com.google.mlkit.vision.barcode.BarcodeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public final class SessionFactoryHolder implements Function1 {

    /**
     * Selects the branch in invoke; any value other than 0 to 18 falls through to the default
     * branch, which treats first as a CallMailbox and second as a String.
     */
    public final int kind;

    /**
     * Meaning depends on kind; a value of the wrong type for its branch fails with a
     * ClassCastException only when invoke runs, not at construction.
     */
    public final Object first;
    public final Object second;

    /**
     * Stores the values without any checks, so a mismatch between kind and the value types shows
     * up only later in invoke.
     */
    public SessionFactoryHolder(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(Object arg) {
        Object second = this.second;
        Object first = this.first;
        // Starts true so that an empty permission result in branch 7 counts as all granted;
        // matches starts false so branch 0 answers false unless a match is found.
        boolean allGranted = true;
        boolean matches = false;
        switch (this.kind) {
            case 0:
                Map.Entry entry = (Map.Entry) arg;
                Intrinsics.checkNotNullParameter(entry, "<destruct>");
                TrustRequestRecord trustRequestRecord = (TrustRequestRecord) entry.getValue();
                // Only outgoing requests that are not yet active qualify; the request id is
                // derived from the local peer id and compared byte for byte with second, and a
                // null id yields false.
                if (trustRequestRecord.direction == TrustRequestDirection.OUTGOING && trustRequestRecord.status != TrustRequestStatus.ACTIVE) {
                    byte[] requestIdFor = trustRequestRecord.requestIdFor((byte[]) ((TrustStore) first).localPeerId);
                    matches = requestIdFor != null && Arrays.equals(requestIdFor, (byte[]) second);
                }
                return Boolean.valueOf(matches);
            case 1:
                // Registers a LifecycleFlagObserver on the lifecycle owner when the effect enters,
                // and returns a LifecycleDisposable built from the same owner, observer and app.
                Intrinsics.checkNotNullParameter((DisposableScope) arg, "$this$DisposableEffect");
                RenbeRoApp renbeRoApp = (RenbeRoApp) second;
                LifecycleFlagObserver lifecycleFlagObserver = new LifecycleFlagObserver(renbeRoApp, 0);
                androidx.lifecycle.u_2 lifecycleOwner = (androidx.lifecycle.u_2) first;
                lifecycleOwner.f().a(lifecycleFlagObserver);
                return new LifecycleDisposable(lifecycleOwner, lifecycleFlagObserver, renbeRoApp, 1);
            case 2:
                SizeValue sizeValue = (SizeValue) arg;
                CounterState counterState = (CounterState) first;
                // The argument is ignored; every call adds one, and on the third call the flag is
                // set and the count goes back to 0, so counts run 1, 2, 3 (flag set, reset to 0),
                // then 1, 2, 3 again. This branch only ever sets the flag to true, never back to
                // false.
                counterState.setCount(counterState.getCount() + 1);
                if (counterState.getCount() >= 3) {
                    MutableState mutableState = (MutableState) second;
                    Boolean bool = Boolean.TRUE;
                    mutableState.setValue(bool);
                    counterState.setCount(0);
                }
                return Unit.INSTANCE;
            case 3:
                String peerId = (String) first;
                ChatMessage message = (ChatMessage) arg;
                Intrinsics.checkNotNullParameter(message, "message");
                // Locale.ROOT keeps the lowercasing independent of the device language, so the
                // same id always produces the same key.
                String lowerCase = peerId.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                String messageIdHex = message.messageIdHex;
                // A message without an id cannot be queued, so this branch throws rather than
                // building a record with a null id.
                if (messageIdHex == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                String lowerCase2 = messageIdHex.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                String replyToId = message.replyToMessageIdHex;
                String replyToPreviewText = null;
                if (replyToId != null) {
                    // Look up the replied-to message in the conversation to preview its text
                    Iterator messageIterator = ((List) second).iterator();
                    Object candidate;
                    while (true) {
                        if (!messageIterator.hasNext()) {
                            candidate = null;
                            break;
                        }
                        // The first message whose id matches the reply id wins; if none matches,
                        // or the message is not a reply, the preview stays null.
                        candidate = messageIterator.next();
                        if (StringUtils2.matchesId(((ChatMessage) candidate).messageIdHex, replyToId)) {
                            break;
                        }
                    }
                    ChatMessage chatMessage = (ChatMessage) candidate;
                    if (chatMessage != null) {
                        replyToPreviewText = chatMessage.text;
                    }
                }
                // Only the peer id and message id are lowercased; the reply id is passed in its
                // original case next to the preview text found above.
                return new PendingDirectLanText(lowerCase, lowerCase2, message.timestampMs, message.text, replyToId, replyToPreviewText, message.expiresAtMillis);
            case 4:
                Intrinsics.checkNotNullParameter((DisposableScope) arg, "$this$DisposableEffect");
                VideoTrack videoTrack = (VideoTrack) first;
                SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer) second;
                // Attaches the renderer as a sink of the track when the effect enters; the
                // returned DisposeAction holds the same track and renderer.
                videoTrack.addSink(surfaceViewRenderer);
                return new DisposeAction(0, videoTrack, surfaceViewRenderer);
            case 5:
                TranscriptDocument transcriptDocument = (TranscriptDocument) arg;
                // True when the document is already in the list (ArrayList.contains compares with
                // equals) or has the same transcriptId as the document in second.
                if (!((ArrayList) first).contains(transcriptDocument) && !transcriptDocument.transcriptId.equals(((TranscriptDocument) second).transcriptId)) {
                    return false;
                }
                return true;
            case 6:
                Intrinsics.checkNotNullParameter((DisposableScope) arg, "$this$DisposableEffect");
                // Hands the scope, scanner and callback to a DisposeAction without doing any other
                // setup here.
                return new DisposeAction((DisposableScope) arg, (BarcodeScanner) first, (ScanCallback) second);
            case 7:
                Map map = (Map) arg;
                Intrinsics.checkNotNullParameter(map, "result");
                Collection values = map.values();
                // Start the mesh service only when every requested permission was granted
                if (!(values instanceof Collection) || !values.isEmpty()) {
                    // Each value must be a Boolean; the first false stops the scan, so for a map
                    // with two true values and one false the service is not started.
                    Iterator valueIterator = values.iterator();
                    while (valueIterator.hasNext()) {
                        if (!((Boolean) valueIterator.next()).booleanValue()) {
                            allGranted = false;
                            break;
                        }
                    }
                }
                if (allGranted) {
                    int serviceState = MeshForegroundService.runState;
                    // The mesh service is started whenever all permissions are granted, but the
                    // app is moved to the foreground only if its settings report active.
                    MeshServiceController.startMeshService((Context) first);
                    RenbeRoApp renbeRoApp2 = (RenbeRoApp) second;
                    if (renbeRoApp2.settings().isActive()) {
                        renbeRoApp2.setForeground(true);
                    }
                }
                return Unit.INSTANCE;
            case 8:
                LazyListScope lazyListScope = (LazyListScope) arg;
                Intrinsics.checkNotNullParameter(lazyListScope, "$this$LazyColumn");
                final ItemMapper itemMapper = new ItemMapper(5);
                ItemList itemList = (ItemList) first;
                // The item count is read once when the lazy list scope runs; the binder, key
                // lookup and item composable each get the same list.
                int size = itemList.size();
                ItemBinder itemBinder = new ItemBinder(21, itemMapper, itemList);
                IndexedLookup indexedLookup = new IndexedLookup(12, itemList, false);
                ListItemComposable listItemComposable = new ListItemComposable(itemList, second, itemList, 2);
                lazyListScope.items(size, itemBinder, indexedLookup, new ComposableIcon(-632812321, listItemComposable, true));
                return Unit.INSTANCE;
            case 9:
                ((HandlerDispatcher) first).handler.removeCallbacks((ResumeRunnable) second);
                return Unit.INSTANCE;
            case 10:
                ((ScopeOwner) this.second).getClass();
                ((ResultSink) first).complete(null);
                return Unit.INSTANCE;
            case 11:
                Intrinsics.checkNotNullParameter((BluetoothEndpoint) arg, "endpoint");
                Context context = ((ContextHolder) first).context;
                String defaultName = BluetoothConstants.defaultName;
                // Without the connect permission this returns null at once; otherwise it returns
                // the first bonded device whose name equals the endpoint's deviceName, or null if
                // none does.
                if (SaveCoroutine.hasConnectPermission(context)) {
                    Set<BluetoothDevice> bondedDevices = ((BluetoothAdapter) second).getBondedDevices();
                    Intrinsics.checkNotNullExpressionValue(bondedDevices, "getBondedDevices(...)");
                    Iterator<BluetoothDevice> deviceIterator = bondedDevices.iterator();
                    BluetoothDevice device;
                    while (true) {
                        if (!deviceIterator.hasNext()) {
                            device = null;
                            break;
                        }
                        device = deviceIterator.next();
                        // Intrinsics.areEqual compares by equals and accepts null, so bonded
                        // devices with no name are simply skipped.
                        if (Intrinsics.areEqual(device.getName(), ((BluetoothEndpoint) arg).deviceName)) {
                            break;
                        }
                    }
                    return device;
                }
                return null;
            case 12:
                ContinuationRef callRef = (ContinuationRef) first;
                CallAudioManager callAudioManager = (CallAudioManager) second;
                Call call = (Call) arg;
                Intrinsics.checkNotNullParameter(call, "$this$addCall");
                // The call is stored in the reference and on the audio manager before any
                // collector is launched, so every launched coroutine can already find the active
                // call.
                callRef.value = call;
                callAudioManager.activeCall = call;
                // Four coroutines are started in the call's scope, one for each collector or
                // launcher, all with the same flag argument.
                CoroutineLauncher.launch(call, null, new CallStateCollector(call, callAudioManager, null), 3);
                CoroutineLauncher.launch(call, null, new DeviceStateCollector(call, callAudioManager, null), 3);
                CoroutineLauncher.launch(call, null, new StateFlowCollector(call, callAudioManager, null), 3);
                CoroutineLauncher.launch(call, null, new CallStartLauncher(call, callAudioManager, null), 3);
                return Unit.INSTANCE;
            case 13:
                ServiceHolder serviceHolder = (ServiceHolder) first;
                Function1 entryLookup = (Function1) second;
                Integer index = (Integer) arg;
                Object result;
                try {
                    // Any Throwable from the lookup is turned into a failure value, and that
                    // failure is then mapped to null, so callers get null for both a missing entry
                    // and a failed lookup.
                    IndexedEntry indexedEntry = (IndexedEntry) entryLookup.invoke(index);
                    if (indexedEntry != null) {
                        serviceHolder.getClass();
                        result = new SuccessResult(indexedEntry);
                    } else {
                        result = null;
                    }
                } catch (Throwable throwable) {
                    result = ResultUtils.toFailure(throwable);
                }
                boolean isFailure = result instanceof Failure;
                if (isFailure) {
                    result = null;
                }
                return (SuccessResult) result;
            case 14:
                ScanEvent scanEvent = (ScanEvent) arg;
                Intrinsics.checkNotNullParameter(scanEvent, "e");
                ((Executor) first).execute(new ScanDispatch((ScanListener) second, scanEvent, 0));
                return Unit.INSTANCE;
            case 15:
                MeshNode meshNode = (MeshNode) first;
                String destinationId = (String) second;
                List<PeerInfo> list = (List) arg;
                Intrinsics.checkNotNullParameter(list, "ordered");
                // Orders peers for a message to destinationId. It first checks, with the delivery
                // store locked, whether relaying applies given the relay history; if not, the list
                // is returned unchanged.
                DeliveryStore deliveryStore = meshNode.deliveryStore;
                ArrayList hexIds = new ArrayList(CollectionUtils.sizeOrDefault(list, 10));
                Iterator peerIterator = list.iterator();
                while (peerIterator.hasNext()) {
                    hexIds.add(HexKt.toHex(((PeerInfo) peerIterator.next()).peerId));
                }
                MergeConfig mergeConfig = DeliveryStore.mergeConfig;
                long currentTimeMillis = System.currentTimeMillis();
                boolean shouldRelay;
                // Locking on the store keeps the relay history from changing while it is read; the
                // selection further down takes the lock again with a fresh timestamp.
                synchronized (deliveryStore) {
                    shouldRelay = RoutePlanner.shouldRelayTo(hexIds, destinationId, (Map) deliveryStore.relayHistory, currentTimeMillis);
                }
                if (shouldRelay) {
                    // Peers picked for relaying are moved behind the remaining peers
                    DeliveryStore deliveryStore2 = meshNode.deliveryStore;
                    ArrayList hexIds2 = new ArrayList(CollectionUtils.sizeOrDefault(list, 10));
                    Iterator peerIterator2 = list.iterator();
                    while (peerIterator2.hasNext()) {
                        hexIds2.add(HexKt.toHex(((PeerInfo) peerIterator2.next()).peerId));
                    }
                    long currentTimeMillis2 = System.currentTimeMillis();
                    List<String> selectRelayPeerIds;
                    synchronized (deliveryStore2) {
                        selectRelayPeerIds = RoutePlanner.selectRelayPeerIds(hexIds2, destinationId, (Map) deliveryStore2.relayHistory, currentTimeMillis2);
                    }
                    // Sizes the map from the list size, but never below 16 buckets.
                    int mapCapacity = MapUtils.capacityFor(CollectionUtils.sizeOrDefault(list, 10));
                    if (mapCapacity < 16) {
                        mapCapacity = 16;
                    }
                    LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
                    for (Object peerObject : list) {
                        String lowerCase3 = HexKt.toHex(((PeerInfo) peerObject).peerId).toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                        // Keys are lowercase hex ids; if two peers share an id, the later one
                        // replaces the earlier in the map, while the remaining list below keeps
                        // both.
                        linkedHashMap.put(lowerCase3, peerObject);
                    }
                    ArrayList selected = new ArrayList();
                    Iterator<String> relayIterator = selectRelayPeerIds.iterator();
                    while (relayIterator.hasNext()) {
                        // Selected ids come back in the planner's order; an id with no peer in the
                        // map is dropped, and such a peer stays among the remaining ones because
                        // the check below compares the same lowercase ids.
                        PeerInfo peerInfo = (PeerInfo) linkedHashMap.get((String) relayIterator.next());
                        if (peerInfo != null) {
                            selected.add(peerInfo);
                        }
                    }
                    ArrayList remaining = new ArrayList();
                    for (Object peerObject2 : list) {
                        String lowerCase4 = HexKt.toHex(((PeerInfo) peerObject2).peerId).toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                        if (!selectRelayPeerIds.contains(lowerCase4)) {
                            remaining.add(peerObject2);
                        }
                    }
                    // Peers not picked come first in their original order, then the picked ones.
                    // For example, with peers A, B, C and a selection of c then a, the result is
                    // B, C, A.
                    return IterableUtils.plus(remaining, selected);
                }
                return list;
            case 16:
                IntentHolder intentHolder = (IntentHolder) arg;
                CredentialProviderPlayServicesImpl.Companion.getClass();
                CancellationSignal cancellationSignal = (CancellationSignal) first;
                // If the request is already cancelled nothing is launched; otherwise
                // HiddenActivity is started with the BEGIN_SIGN_IN request type and the flow's
                // pending intent.
                if (!CancellationChecker.isCancelled(cancellationSignal)) {
                    SignInTask signInTask = (SignInTask) second;
                    Intent intent = new Intent(signInTask.context, (Class<?>) HiddenActivity.class);
                    IntentExtras.setRequestType(signInTask.resultReceiver, intent, "BEGIN_SIGN_IN");
                    intent.putExtra("EXTRA_FLOW_PENDING_INTENT", intentHolder.intent);
                    try {
                        signInTask.context.startActivity(intent);
                    } catch (Exception e) {
                        CredentialProviderPlayServicesImpl.Companion.getClass();
                        // A failed start is reported on the task's executor, and only if the
                        // request has not been cancelled in the meantime.
                        if (!CancellationChecker.isCancelled(cancellationSignal)) {
                            signInTask.getExecutor().execute(new CancelRunnable(signInTask, 12));
                        }
                    }
                }
                return Unit.INSTANCE;
            case 17:
                Intrinsics.checkNotNullParameter((PendingIntent) arg, "result");
                CredentialProviderPlayServicesImpl.Companion.getClass();
                CancellationSignal cancellationSignal2 = (CancellationSignal) first;
                // Same flow as branch 16, but for CREATE_PUBLIC_KEY_CREDENTIAL, with the pending
                // intent taken straight from the argument.
                if (!CancellationChecker.isCancelled(cancellationSignal2)) {
                    CreateCredentialSession createCredentialSession = (CreateCredentialSession) second;
                    Intent intent2 = new Intent(createCredentialSession.context, (Class<?>) HiddenActivity.class);
                    IntentExtras.setRequestType(createCredentialSession.resultReceiver, intent2, "CREATE_PUBLIC_KEY_CREDENTIAL");
                    intent2.putExtra("EXTRA_FLOW_PENDING_INTENT", (PendingIntent) arg);
                    try {
                        createCredentialSession.context.startActivity(intent2);
                    } catch (Exception e2) {
                        CredentialProviderPlayServicesImpl.Companion.getClass();
                        // The failure runnable is posted only while the request is still not
                        // cancelled, so a cancelled request gets no callback from here.
                        if (!CancellationChecker.isCancelled(cancellationSignal2)) {
                            createCredentialSession.executor.execute(new CreateRunnable(createCredentialSession, 0));
                        }
                    }
                }
                return Unit.INSTANCE;
            case 18:
                NativeSignalSession listener = (NativeSignalSession) arg;
                Intrinsics.checkNotNullParameter(listener, "listener");
                RenbeRoApp renbeRoApp3 = ((BrowserLinkManager) first).renbeRoApp;
                TurnAllocationOutcome turnAllocationOutcome = (TurnAllocationOutcome) second;
                // Each allocated server becomes a WebRtcIceServer with a one-element URL list; a
                // null username or credential is replaced by an empty string.
                Iterable iterable = turnAllocationOutcome.servers;
                ArrayList iceServers = new ArrayList(CollectionUtils.sizeOrDefault(iterable, 10));
                Iterator serverIterator = iterable.iterator();
                while (serverIterator.hasNext()) {
                    CallIceServer callIceServer = (CallIceServer) serverIterator.next();
                    List singletonList = ListUtils.singletonList(callIceServer.url);
                    String username = callIceServer.username;
                    if (username == null) {
                        username = "";
                    }
                    String credential = callIceServer.credential;
                    if (credential == null) {
                        credential = "";
                    }
                    iceServers.add(new WebRtcIceServer(username, credential, singletonList));
                }
                // The engine gets the app from the link manager, the converted servers, the
                // listener and the outcome's usable flag.
                return new WebRtcPeerEngine(renbeRoApp3, iceServers, listener, turnAllocationOutcome.usable);
            default:
                InboundMessage inboundMessage = (InboundMessage) arg;
                Intrinsics.checkNotNullParameter(inboundMessage, "it");
                // Returns the mailbox's decision for the inbound message, with second passed as
                // the String argument.
                return ((CallMailbox) first).allows((String) second, inboundMessage);
        }
    }
}
