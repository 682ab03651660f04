/*
 * Runs one of 25 actions chosen by an integer kind when invoke is called. Most branches panic-wipe
 * one local store: they take the store's monitor, overwrite its backing file, then reset its
 * in-memory state and health, returning a boxed boolean for success. The other branches return a
 * settings flag, a random hex id, a new call handle, a notification open-state check or whether
 * calls are reachable. Each call reads its store from app afresh, so the object holds no state
 * beyond its two final fields. In the wipe helpers the file write comes before the in-memory
 * reset, so a failing write leaves memory untouched.
 */
package app.renbero.dispatch;

import W6.G_2;

import app.renbero.RenbeRoApp;
import app.renbero.circle.ActiveCircleInviteStoreHealth;
import app.renbero.circle.CircleContentEnvelopeStoreHealth;
import app.renbero.circle.CircleControlInboxHealth;
import app.renbero.circle.CircleDeliveryTrackerHealth;
import app.renbero.circle.CircleIndexEnvelopeStoreHealth;
import app.renbero.circle.CircleStateStoreHealth;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.trust.DeviceCredentialStoreHealth;

import browser.BrowserLinkPool;
import app.browser.BrowserReconnectRegistry;
import browser.OpenStateCheck;

import call.CallHandle;

import calls.CallHistoryStore;

import chat.ConversationArchiveStore;
import app.chat.Drafts;
import chat.PeerState;
import app.chat.PeerStateStore;
import app.chat.ReactionStore;
import app.chat.ReadStateStore;
import app.chat.RecordStore;
import app.chat.ScheduledMessageStore;

import app.circle.envelope.CircleControlEntry;
import app.circle.envelope.CircleControlInbox;
import app.circle.envelope.CircleDeliveryTracker;
import app.circle.envelope.CircleInviteStore;
import app.circle.envelope.CircleRecord;
import app.circle.envelope.CircleStateStore;
import app.circle.envelope.EpochSecret;
import app.circle.envelope.LanCircleTrustStore;

import credentials.CredentialStore;

import app.renbero.delivery.DeliveryLedger;

import di.AppDependencies;

import envelope.CircleIndexEnvelopeStore;

import filetransfer.FileId;

import identity.PrivateIdentityStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import ledger.LedgerStore;
import ledger.LedgerStoreTask;

import notification.NotificationOpenStore;

import records.KeyedRecordStore;

import app.renbero.dedup.MessageQueue;
import app.renbero.dedup.PeerBook;
import securestore.SecureFile;

import app.signaling.BrowserLinkManager;
import app.signaling.BrowserLinkState;
import signaling.SecureTextFile;
import app.signaling.SignalingSession;

import app.renbero.speech.VoiceFileCleaner;

import app.renbero.transfer.FileTransferService;
import app.renbero.transfer.StoredOutgoingTransfer;
import app.renbero.transfer.TransferStateStore;

// Actions selected by kind; most of them are panic-wipe steps for one of the app's stores.
public final class PanicWipeTask implements H6.a_2 {
    /**
     * Selects the invoke branch. Values 0 to 24 have their own case, and any other value,
     * negatives included, falls to the default branch, which wipes the circle delivery tracker.
     */
    public final int kind;
    public final RenbeRoApp app;

    public PanicWipeTask(RenbeRoApp app, int kind) {
        this.kind = kind;
        this.app = app;
    }

    /**
     * Holds the peer-state store's monitor so no other synchronized writer interleaves. If the
     * file write throws a RuntimeException, the two state resets are skipped and false is
     * returned. Any other failure propagates to the caller.
     */
    private final Object wipePeerState() {
        PeerStateStore peerStateStore = app.getPeerStateStore();
        boolean wiped;
        synchronized (peerStateStore) {
            try {
                peerStateStore.secureStore.write("");
                G_2 mutableState = peerStateStore.mutableState;
                mutableState.i(null, new PeerState());
                G_2 mutablePinned = peerStateStore.mutablePinned;
                mutablePinned.i(null, t6.v_2.c);
                wiped = true;
            } catch (RuntimeException unused) {
                wiped = false;
            }
        }
        return wiped;
    }

    /**
     * Uses the same pattern as wipePeerState: empty the file, then reset the read-state holder,
     * with false returned on a RuntimeException.
     */
    private final Object wipeReadState() {
        ReadStateStore readStateStore = app.getReadStateStore();
        boolean wiped;
        synchronized (readStateStore) {
            try {
                readStateStore.secureStore.write("");
                G_2 mutableReadState = readStateStore.mutableReadState;
                mutableReadState.i(null, t6.u_2.c);
                wiped = true;
            } catch (RuntimeException unused) {
                wiped = false;
            }
        }
        return wiped;
    }

    /**
     * Follows the read-state wipe for drafts. A failure in the write leaves the in-memory drafts
     * as they were.
     */
    private final Object wipeDrafts() {
        Drafts drafts = app.getDrafts();
        boolean wiped;
        synchronized (drafts) {
            try {
                drafts.secureStore.write("");
                G_2 mutableDrafts = drafts.mutableDrafts;
                mutableDrafts.i(null, t6.u_2.c);
                wiped = true;
            } catch (RuntimeException unused) {
                wiped = false;
            }
        }
        return wiped;
    }

    private final Object wipeReactions() {
        ReactionStore reactionStore = app.getReactionStore();
        boolean wiped;
        synchronized (reactionStore) {
            try {
                reactionStore.secureStore.write("");
                // The event list is cleared, but the revision is bumped rather than reset. A
                // revision of 7 becomes 8, so its value still changes after the wipe.
                reactionStore.events.clear();
                G_2 mutableRevision = reactionStore.mutableRevision;
                mutableRevision.i(null, ((Number) mutableRevision.getValue()).longValue() + 1L);
                wiped = true;
            } catch (RuntimeException unused) {
                wiped = false;
            }
        }
        return wiped;
    }

    private final Object wipeScheduledMessages() {
        ScheduledMessageStore scheduledMessageStore = app.getScheduledMessageStore();
        boolean wiped;
        synchronized (scheduledMessageStore) {
            try {
                scheduledMessageStore.secureStore.write("");
                // Like the reaction wipe, this empties the message list and adds one to the queue
                // counter (for example 3 becomes 4) instead of zeroing it.
                scheduledMessageStore.messages.clear();
                G_2 mutableQueue = scheduledMessageStore.mutableQueue;
                mutableQueue.i(null, ((Number) mutableQueue.getValue()).longValue() + 1L);
                wiped = true;
            } catch (RuntimeException unused) {
                wiped = false;
            }
        }
        return wiped;
    }

    private final Object wipeRecordStore() {
        RecordStore recordStore = app.getRecordStore();
        boolean wiped;
        synchronized (recordStore) {
            try {
                recordStore.secureStore.write("");
                G_2 state = recordStore.state;
                state.i(null, t6.t_2.c);
                wiped = true;
                // The backendAvailable flag follows the result of this wipe. It is true only after
                // both the write and the state reset succeed, and false when either throws.
                recordStore.backendAvailable = true;
            } catch (RuntimeException unused) {
                wiped = false;
                recordStore.backendAvailable = false;
            }
        }
        return wiped;
    }

    /**
     * Performs no wipe itself. Under the ledger's monitor it builds a LedgerStoreTask with
     * selector 0 over the ledger's store and returns that task's result cast to Boolean.
     */
    private final Object runDeliveryLedgerTask() {
        DeliveryLedger deliveryLedger = app.getDeliveryLedger();
        Boolean result;
        synchronized (deliveryLedger) {
            LedgerStore store = (LedgerStore) deliveryLedger.store;
            result = (Boolean) new LedgerStoreTask(store, 0).invoke();
        }
        return result;
    }

    /**
     * Unlike the other helpers this has no catch: any failure propagates as an exception. Services
     * are stopped first, under the node's monitor, so the queues and tables are cleared while
     * nothing is running. The lock order is always node first, then each queue or peer book.
     */
    private final Object wipeMeshState() {
        MeshNode meshNode = app.getMeshNode();
        synchronized (meshNode) {
            meshNode.stopServices();
            MessageQueue inbound = meshNode.inbound;
            synchronized (inbound) {
                inbound.entries.clear();
                // The inbound queue's store is overwritten with an empty string, while the
                // outbound queue below is persisted after clearing, which writes out its now-empty
                // state.
                inbound.store.write("");
            }
            meshNode.inboundJournal.clear();
            MessageQueue outbound = meshNode.outbound;
            synchronized (outbound) {
                outbound.entries.clear();
                outbound.persist();
            }
            meshNode.outboundJournal.clear();
            PeerBook peers = meshNode.peers;
            synchronized (peers) {
                peers.entries.clear();
                peers.store.write("");
            }
            meshNode.peerJournal.clear();
            // Each of the four wipe() checks that returns false throws IllegalStateException and
            // stops the sequence. Steps already done stay done, with nothing rolled back, so TRUE
            // is returned only when every step completes.
            if (!meshNode.commitJournal.wipe()) {
                throw new IllegalStateException("Encrypted private commit journal wipe failed");
            }
            meshNode.sessionLedger.clear();
            meshNode.sessionCache.clear();
            meshNode.keyStore.clear();
            if (!meshNode.safetyStore.wipe()) {
                throw new IllegalStateException("Secure peer safety storage wipe failed");
            }
            if (!meshNode.coEncounterLedger.wipe()) {
                throw new IllegalStateException("Encrypted co-encounter ledger wipe failed");
            }
            if (!meshNode.consentStore.wipe()) {
                throw new IllegalStateException("Encrypted trust consent storage wipe failed");
            }
            // Records the wipe with the current wall-clock time, before the route and link caches
            // are cleared.
            meshNode.recordWipe(System.currentTimeMillis());
            meshNode.routeCache.clear();
            meshNode.routeTable.clear();
            meshNode.linkMonitor.clear();
            meshNode.pendingChunks.clear();
            meshNode.persistence.clear();
            ((PrivateIdentityStore) meshNode.privateIdentity.delegate).wipe();
            meshNode.logEvent("Panic wipe: local mesh state cleared");
        }
        return Boolean.TRUE;
    }

    /**
     * Catches Throwable, which is wider than the other helpers, so even an Error from the file
     * write yields false. The entries field is assigned directly rather than through a state
     * holder.
     */
    private final Object wipeCallHistory() {
        CallHistoryStore callHistoryStore = app.callHistoryStore;
        boolean wiped;
        synchronized (callHistoryStore) {
            try {
                ((SecureFile) callHistoryStore.file).write("");
                callHistoryStore.entries = t6.t_2.c;
                wiped = true;
            } catch (Throwable unused) {
                wiped = false;
            }
        }
        return wiped;
    }

    /**
     * The manager is closed before the signaling lock is taken. Retirement starts as true, so an
     * absent reconnect registry counts as retired. The locks nest signalingLock, then the
     * session's operationLock.
     */
    private final Object retireBrowserReconnect() {
        BrowserLinkManager browserLinkManager = app.getBrowserLinkManager();
        browserLinkManager.close();
        boolean retired;
        synchronized (browserLinkManager.signalingLock) {
            BrowserReconnectRegistry reconnectRegistry = browserLinkManager.reconnectRegistry;
            retired = true;
            if (reconnectRegistry != null) {
                try {
                    synchronized (reconnectRegistry.session.operationLock) {
                        // Marks the registry unhealthy before writing, so it stays unhealthy
                        // whether the marker succeeds or not.
                        reconnectRegistry.healthy = false;
                        // Builds the marker from the own id. An ownIdHex of "ab12" gives
                        // "BRC-RETIRED|ab12" followed by a newline.
                        String value = "BRC-RETIRED|" + reconnectRegistry.ownIdHex + "\n";
                        SignalingSession session = reconnectRegistry.session;
                        SecureTextFile store = session.store;
                        // The retirement marker only counts once it reads back unchanged.
                        if (!store.commitValue(value) || !value.equals(store.loadOrInit())) {
                            retired = false;
                        }
                    }
                } catch (Exception unused) {
                    reconnectRegistry.healthy = false;
                    retired = false;
                }
            }
        }
        return retired;
    }

    /**
     * Clears two credential stores in sequence. The linked store is touched only after the first
     * succeeds, and true is returned only when both succeed. If the first fails, the linked store
     * is left as it was and false is returned.
     */
    private final Object wipeDeviceCredentials() {
        AppDependencies dependencies = app.getDependencies();
        KeyedRecordStore credentialStore = (KeyedRecordStore) dependencies.credentialStore;
        boolean wiped = false;
        boolean credentialsCleared;
        synchronized (credentialStore) {
            try {
                ((SecureFile) credentialStore.file).write("");
                ((LinkedHashMap) credentialStore.entries).clear();
                ((LinkedHashSet) credentialStore.index).clear();
                // Health is set to HEALTHY only after the file and both collections are emptied,
                // so a store in any other health state reads HEALTHY once this wipe succeeds.
                credentialStore.health = DeviceCredentialStoreHealth.HEALTHY;
                credentialsCleared = true;
            } catch (Exception unused) {
                credentialsCleared = false;
            }
        }
        if (credentialsCleared) {
            CredentialStore linkedCredentialStore = (CredentialStore) dependencies.linkedCredentialStore;
            boolean linkedCleared;
            synchronized (linkedCredentialStore) {
                try {
                    ((SecureFile) linkedCredentialStore.file).write("");
                    ((LinkedHashMap) linkedCredentialStore.entries).clear();
                    linkedCredentialStore.health = DeviceCredentialStoreHealth.HEALTHY;
                    linkedCleared = true;
                } catch (Exception unused) {
                    linkedCleared = false;
                }
            }
            if (linkedCleared) {
                wiped = true;
            }
        }
        return wiped;
    }

    /**
     * Empties the state file, processes every epoch's bytes for each circle, then drops the
     * circles and marks the store healthy. On any exception, false is returned with whatever was
     * already done left in place.
     */
    private final Object wipeCircleState() {
        CircleStateStore circleStateStore = app.getCircleStateStore();
        boolean wiped;
        synchronized (circleStateStore) {
            try {
                circleStateStore.store.write("");
                Collection circles = circleStateStore.circles.values();
                // Zero the epoch secrets before dropping the circles.
                for (CircleRecord circle : (Collection<CircleRecord>) circles) {
                    Collection epochs = circle.epochs.values();
                    for (EpochSecret epoch : (Collection<EpochSecret>) epochs) {
                        t6.l_2.o(epoch.bytes);
                    }
                }
                circleStateStore.circles.clear();
                circleStateStore.health = CircleStateStoreHealth.HEALTHY;
                wiped = true;
            } catch (Exception unused) {
                wiped = false;
            }
        }
        return wiped;
    }

    /**
     * Runs the same empty-file, clear-map, mark-healthy sequence for the circle index envelopes.
     */
    private final Object wipeCircleIndexEnvelopes() {
        CircleIndexEnvelopeStore circleIndexEnvelopeStore = app.circleIndexEnvelopeStore;
        boolean wiped;
        synchronized (circleIndexEnvelopeStore) {
            try {
                ((SecureFile) circleIndexEnvelopeStore.file).write("");
                ((LinkedHashMap) circleIndexEnvelopeStore.entries).clear();
                circleIndexEnvelopeStore.health = CircleIndexEnvelopeStoreHealth.HEALTHY;
                wiped = true;
            } catch (Exception unused) {
                wiped = false;
            }
        }
        return wiped;
    }

    /**
     * Passes each control entry's bytes through the same helper used on epoch secrets, and only
     * then clears the map, while the entries are still reachable.
     */
    private final Object wipeCircleControlInbox() {
        CircleControlInbox circleControlInbox = app.circleControlInboxStore;
        boolean wiped;
        synchronized (circleControlInbox) {
            try {
                circleControlInbox.store.write("");
                Collection entries = circleControlInbox.entries.values();
                for (CircleControlEntry entry : (Collection<CircleControlEntry>) entries) {
                    t6.l_2.o(entry.bytes);
                }
                circleControlInbox.entries.clear();
                circleControlInbox.health = CircleControlInboxHealth.HEALTHY;
                wiped = true;
            } catch (Exception unused) {
                wiped = false;
            }
        }
        return wiped;
    }

    /**
     * Clears both the entries map and its companion index, so neither keeps keys that point at
     * removed records.
     */
    private final Object wipeCircleContentEnvelopes() {
        KeyedRecordStore circleContentEnvelopeStore = app.circleContentEnvelopeStore;
        boolean wiped;
        synchronized (circleContentEnvelopeStore) {
            try {
                ((SecureFile) circleContentEnvelopeStore.file).write("");
                ((LinkedHashMap) circleContentEnvelopeStore.entries).clear();
                ((LinkedHashSet) circleContentEnvelopeStore.index).clear();
                circleContentEnvelopeStore.health = CircleContentEnvelopeStoreHealth.HEALTHY;
                wiped = true;
            } catch (Exception unused) {
                wiped = false;
            }
        }
        return wiped;
    }

    /**
     * Dispatches on kind. Read-only branches return a value directly, and wipe branches return the
     * helper's boxed result.
     */
    @Override
    public final Object invoke() {
        boolean wiped;
        switch (kind) {
            case 0:
                // Cases 0 and 3 return the settings flags, boxed as Boolean.
                return app.getSettings().isCallsEnabled();
            case 1: {
                // Draws 16 fresh bytes from app.random on every call and renders them with
                // HexKt.toHex.
                byte[] bytes = new byte[16];
                app.random.nextBytes(bytes);
                return HexKt.toHex(bytes);
            }
            case 2:
                // Returns a new CallHandle on every call, so callers do not share one.
                return new CallHandle(app);
            case 3:
                return app.getSettings().isMeshEnabled();
            case 4: {
                NotificationOpenStore notificationOpenStore = app.notificationOpenStore;
                // Unwraps two delegate layers to reach the check. Any Throwable from the check
                // yields FALSE, and a null result is returned as null by the cast.
                OpenStateCheck check = (OpenStateCheck) ((NotificationOpenStore) notificationOpenStore.delegate).delegate;
                Object result;
                try {
                    result = check.invoke();
                } catch (Throwable unused) {
                    return Boolean.FALSE;
                }
                return (Boolean) result;
            }
            case 5: {
                CircleInviteStore circleInviteStore = app.activeCircleInviteStore;
                synchronized (circleInviteStore) {
                    try {
                        // Case 5 follows the wipe pattern for active circle invites, catching any
                        // Exception.
                        circleInviteStore.store.write("");
                        circleInviteStore.invites.clear();
                        circleInviteStore.health = ActiveCircleInviteStoreHealth.HEALTHY;
                        wiped = true;
                    } catch (Exception unused) {
                        wiped = false;
                    }
                }
                return wiped;
            }
            case 6: {
                LanCircleTrustStore lanCircleTrustStore = app.lanCircleTrustStore;
                synchronized (lanCircleTrustStore) {
                    try {
                        // The LAN trust file is rewritten with its header line rather than
                        // emptied, so it keeps the header with no trusted entries. Only
                        // RuntimeException is caught here.
                        lanCircleTrustStore.store.write("lan-circle-trust-v1\n");
                        lanCircleTrustStore.trusted.clear();
                        wiped = true;
                    } catch (RuntimeException unused) {
                        wiped = false;
                    }
                }
                return wiped;
            }
            case 7: {
                // Case 7 empties the archive file, then resets the archive holder. A
                // RuntimeException returns false.
                ConversationArchiveStore conversationArchiveStore = app.conversationArchiveStore;
                synchronized (conversationArchiveStore) {
                    try {
                        conversationArchiveStore.secureStore.write("");
                        G_2 mutableArchive = conversationArchiveStore.mutableArchive;
                        mutableArchive.i(null, t6.v_2.c);
                        wiped = true;
                    } catch (RuntimeException unused) {
                        wiped = false;
                    }
                }
                return wiped;
            }
            case 8:
                return wipePeerState();
            case 9:
                return wipeReadState();
            case 10:
                return wipeDrafts();
            case 11:
                return wipeReactions();
            case 12: {
                RenbeRoApp renbeRoApp = app;
                // Reads the field directly, so when no manager exists yet the link scan is skipped
                // and the settings fallback decides.
                if (renbeRoApp.browserLinkManager != null) {
                    BrowserLinkManager browserLinkManager = renbeRoApp.getBrowserLinkManager();
                    List primary = P5.V7_2.g(browserLinkManager);
                    BrowserLinkPool extraLinks = browserLinkManager.extraLinks;
                    Iterable extra = null;
                    if (extraLinks != null) {
                        extra = extraLinks.links();
                    }
                    // The extra links come first and the primary list second. When there is no
                    // pool, extra stays null and a fallback value takes its place in the join.
                    ArrayList links = t6.m_2.O(extra == null ? t6.t_2.c : extra, primary);
                    // Any link that can reach its peer makes calls available.
                    int size = links.size();
                    for (int index = 0; index < size; index++) {
                        BrowserLinkManager link = (BrowserLinkManager) links.get(index);
                        if (link.isPeerReachable(((BrowserLinkState) link.state.getValue()).remotePeerId)) {
                            return true;
                        }
                    }
                }
                // Used only when no link reaches its peer. The checks short-circuit left to right:
                // the stored preference (false when absent), then calls enabled, then public
                // network availability.
                return renbeRoApp.getSettings().prefs.getBoolean("internet_calls_enabled_v1", false)
                        && renbeRoApp.getSettings().isCallsEnabled()
                        && renbeRoApp.isPublicNetworkAvailable();
            }
            case 13:
                return wipeScheduledMessages();
            case 14:
                return wipeRecordStore();
            case 15:
                return runDeliveryLedgerTask();
            case 16:
                return wipeMeshState();
            case 17:
                return wipeCallHistory();
            case 18:
                return retireBrowserReconnect();
            case 19: {
                // Case 19 wipes file-transfer state with no catch, so any failure propagates. For
                // each listed transfer the offer's file id is used to delete its vault file, and
                // the listing is taken before the encrypted store is cleared.
                FileTransferService fileTransferService = app.getFileTransferService();
                TransferStateStore transferStore = fileTransferService.transferStore;
                Iterator iterator = transferStore.listIncomingTransfers().iterator();
                while (iterator.hasNext()) {
                    FileId fileId = ((StoredOutgoingTransfer) iterator.next()).offer.fileId;
                    fileTransferService.fileVault.delete(fileId);
                }
                // After the vault deletions, the persisted transfer state is dropped, followed by
                // every per-file and per-peer tracking map.
                transferStore.encryptedStore.clear();
                fileTransferService.lastAttemptByFile.clear();
                fileTransferService.attemptCountByFile.clear();
                fileTransferService.lastProbeByPeer.clear();
                fileTransferService.lastSeenByPeer.clear();
                fileTransferService.lastSendAttemptByFile.clear();
                fileTransferService.chunkClaimsByFile.clear();
                fileTransferService.lastAckByFile.clear();
                fileTransferService.backoffByFile.clear();
                fileTransferService.chunkWindowByFile.clear();
                fileTransferService.liveRateByKey.clear();
                fileTransferService.liveActivityByKey.clear();
                // The four counters are set back to 0 rather than decremented.
                fileTransferService.liveSequence.set(0L);
                fileTransferService.waitingPeerCount.set(0L);
                fileTransferService.stalledCount.set(0L);
                fileTransferService.routeChangeCount.set(0L);
                fileTransferService.pendingIds.clear();
                t6.t_2 emptyList = t6.t_2.c;
                G_2 mutableMeshState = fileTransferService.mutableMeshState;
                mutableMeshState.i(null, emptyList);
                G_2 mutableTransferState = fileTransferService.mutableTransferState;
                mutableTransferState.i(null, emptyList);
                // Voice files are deleted last, and TRUE is returned whenever no step has thrown.
                VoiceFileCleaner.deleteVoiceFiles(fileTransferService.ephemeralVoiceDirectory);
                return Boolean.TRUE;
            }
            case 20:
                return wipeDeviceCredentials();
            case 21:
                return wipeCircleState();
            case 22:
                return wipeCircleIndexEnvelopes();
            case 23:
                return wipeCircleControlInbox();
            case 24:
                return wipeCircleContentEnvelopes();
            default: {
                // The default branch covers kind 25 and every other value not listed above. It
                // clears the delivery tracker with the same empty-file, clear, mark-healthy
                // pattern.
                CircleDeliveryTracker circleDeliveryTracker = app.circleDeliveryTracker;
                synchronized (circleDeliveryTracker) {
                    try {
                        circleDeliveryTracker.store.write("");
                        circleDeliveryTracker.entries.clear();
                        circleDeliveryTracker.health = CircleDeliveryTrackerHealth.HEALTHY;
                        wiped = true;
                    } catch (Exception unused) {
                        wiped = false;
                    }
                }
                return wiped;
            }
        }
    }
}
