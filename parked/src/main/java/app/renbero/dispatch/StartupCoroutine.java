/*
 * Startup body run as a coroutine for the app. It builds and stores the app's stores, transport
 * manager, presence tracker, LAN and Wi-Fi Direct controllers, file transfer hooks and
 * notification poster in a fixed order, then retries queued direct LAN texts. It ends by launching
 * two follow-up coroutines in the app scope and returns the job of the second. invoke and create
 * copy the app and start time into a new instance before running it.
 */
package app.renbero.dispatch;

import app.browser.OperationDispatcher;
import app.browser.ReceiverAction;
import browser.ScheduledTask;

import app.renbero.dedup.FunctionReferenceAdapter;

import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshNode;

import circle.CircleIndexEnvelopeStore;
import app.renbero.lan2.LanPeerManager;
import app.renbero.lan.PendingDirectLanText;
import app.renbero.lan2.PendingDirectLanTextQueue;
import app.renbero.lan2.WifiDirectController;
import notification.NotificationPoster;
import notify.NotificationOpenRegistry;
import prefs.AppPreferences;
import store.NotificationStore;
import app.renbero.transfer.FileTransferService;
import transport.TransportManager;
import app.renbero.ui.RenbeRoRequestHandler;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.internal.ContextScope;

public final class StartupCoroutine extends SuspendLambda implements Function2 {
    public final RenbeRoApp this$0;
    public final long $startedAt;

    public StartupCoroutine(RenbeRoApp renbeRoApp, long startedAt, Continuation continuation) {
        super(2, continuation);
        this$0 = renbeRoApp;
        this.$startedAt = startedAt;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        RenbeRoApp app = this.this$0;
        app.sessionStore = app.createSessionStore();
        app = this.this$0;
        app.notificationStore = new NotificationStore(10, app.getConversationStore(), new RegistrationListener(app, 1), false);
        app = this.this$0;
        app.contactStore = app.createContactStore();
        app = this.this$0;
        TransportManager transportManager = app.createTransportManager();
        // The listener is attached and any already scheduled task is cancelled before the first
        // refresh, so that refresh runs with the listener in place. Only then is the manager
        // published on the app.
        transportManager.listener = this.this$0.createTransportListener();
        ScheduledTask pendingTask = transportManager.pendingTask;
        if (pendingTask != null) {
            pendingTask.cancel();
        }
        TransportManager.refresh(transportManager);
        app.transportManager = transportManager;
        app = this.this$0;
        app.presenceTracker = app.createPresenceTracker();
        this.this$0.registerReceivers();
        MeshNode meshNode = this.this$0.getMeshNode();
        LanPeerManager lanPeerManager = this.this$0.getLanPeerManager();
        // The mesh sends trust data through LanPeerManager.sendTrust, which takes a string and a
        // byte array and returns a boolean. Identity queries go through
        // authenticatedTrustIdentity, which returns a Pair. Both wrap the manager fetched just
        // before.
        meshNode.trustTransmitter = new OperationDispatcher(2, lanPeerManager, LanPeerManager.class, "sendTrust", "sendTrust(Ljava/lang/String;[B)Z", 0, 10);
        meshNode = this.this$0.getMeshNode();
        lanPeerManager = this.this$0.getLanPeerManager();
        meshNode.trustIdentityQuery = new FunctionReferenceAdapter(1, lanPeerManager, LanPeerManager.class, "authenticatedTrustIdentity", "authenticatedTrustIdentity(Ljava/lang/String;)Lkotlin/Pair;", 0, 25);
        // The LAN manager starts only when the LAN preference is on. The Wi-Fi Direct controller
        // below is built and started regardless, and reads the peer-to-peer Wi-Fi preference
        // through a method reference.
        if (this.this$0.getPreferences().isLanEnabled()) {
            this.this$0.getLanPeerManager().start();
        }
        RenbeRoApp renbeRoApp = this.this$0;
        lanPeerManager = renbeRoApp.getLanPeerManager();
        AppPreferences preferences = renbeRoApp.getPreferences();
        ReceiverAction allowPeerToPeerWifi = new ReceiverAction(0, preferences, AppPreferences.class, "allowPeerToPeerWifi", "allowPeerToPeerWifi()Z", 0, 24);
        renbeRoApp.wifiDirectController = new WifiDirectController(renbeRoApp, lanPeerManager, allowPeerToPeerWifi);
        this.this$0.startWifiDirect();
        // The BLE transport starts only when mesh is enabled in preferences.
        if (this.this$0.getPreferences().isMeshEnabled()) {
            this.this$0.getBleTransport().start();
        }
        RenbeRoApp renbeRoApp2 = this.this$0;
        FileTransferService fileTransferService = renbeRoApp2.getFileTransferService();
        RegistrationListener registrationListener = new RegistrationListener(renbeRoApp2, 0);
        AccountException accountException = new AccountException(renbeRoApp2, 6);
        RenbeRoRequestHandler renbeRoRequestHandler = new RenbeRoRequestHandler(renbeRoApp2, 10);
        // The three file transfer hooks are set before attachMesh, so the service has its delivery
        // tracker, delivery lookup and alias cache when it joins the mesh node in the app scope.
        fileTransferService.deliveryTracker = registrationListener;
        fileTransferService.deliveryLookup = accountException;
        fileTransferService.peerAliasCache = renbeRoRequestHandler;
        this.this$0.getFileTransferService().attachMesh(this.this$0.getMeshNode(), this.this$0.appScope);
        renbeRoApp = this.this$0;
        // The circle index store is built on the file transfer service attached just above and on
        // the circle repository.
        renbeRoApp.circleIndexStore = new CircleIndexEnvelopeStore(renbeRoApp.getFileTransferService(), this.this$0.getCircleRepository());
        renbeRoApp = this.this$0;
        ContextScope appScope = renbeRoApp.appScope;
        NotificationOpenRegistry notificationOpenRegistry = renbeRoApp.notificationOpenRegistry;
        // If the registry was never set, this throws an uninitialized-property exception. The rest
        // of startup then does not run, including notifications and the follow-up coroutines.
        if (notificationOpenRegistry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationOpenRegistry");
            throw null;
        }
        renbeRoApp.notificationPoster = new NotificationPoster(renbeRoApp, appScope, notificationOpenRegistry);
        this.this$0.setupNotifications();
        // Retry every direct LAN text that is still queued.
        PendingDirectLanTextQueue queue = this.this$0.getPendingDirectLanTextQueue();
        for (PendingDirectLanText queued : (Iterable<PendingDirectLanText>) queue.pendingByPeer.values(null)) {
            queue.retryPending(queued);
        }
        renbeRoApp = this.this$0;
        // Both follow-ups use the default context and start mode. The first is launched before the
        // second, and only the second's Job becomes this coroutine's result.
        BuildersKt.launch$default(renbeRoApp.appScope, null, new StartupFollowUpCoroutine(renbeRoApp, null), 3);
        renbeRoApp = this.this$0;
        return BuildersKt.launch$default(renbeRoApp.appScope, null, new StartupFinishCoroutine(renbeRoApp, null), 3);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StartupCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return new StartupCoroutine(this.this$0, this.$startedAt, continuation);
    }
}
