/*
 * Wraps two untyped slots, primary and secondary, whose runtime types are fixed by whichever
 * constructor built the instance. Each method casts the slots to the types it expects, so a method
 * only works on an instance made with the matching constructor. Examples are a camera capture
 * session paired with its handler, a capture result read for AE, AF and AWB states, a pair of
 * pending-result maps, or a store file paired with a mesh node. The other uses cover turning
 * stored transfers into sorted attachment candidates and applying synced contacts to the peer
 * book. They also cover writing call history lines, walking a layout node tree, counting entries
 * per key, and loading an extension's extractor constructor through reflection. Nothing is shared
 * between instances; all state lives in the two slots.
 */
package app.renbero.capture;

import app.camera.AeState;
import app.camera.AfState;
import app.camera.AwbState;
import app.camera.BuilderAppends;
import app.camera.CameraConnection;
import app.camera.CaptureResultSource;

import app.renbero.trust.SignalEngine;

import app.browser.ReceiverAction;

import app.renbero.dedup.PeerBook;
import app.renbero.dedup.StoreFile;
import app.renbero.dedup.TrustedContact;

import app.renbero.internal.ListFactory;
import app.renbero.internal.NumberFormatter;

import app.renbero.ui.ItemMapper;

import app.registry.RefCountMap;
import app.registry.SessionRegistry;

import app.extensions.RenberoApi;

import app.renbero.sync.AttachmentSyncCandidate;
import app.renbero.sync.ContactsSyncLocalContact;
import app.renbero.sync.RecordComparator;
import app.renbero.sync.ApplyResult2;
import app.renbero.sync.VaultSyncCodec;

import app.renbero.protocol.HexKt;
import app.renbero.shared.file.TransferLifecycle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import filetransfer.DurableTransferState;
import filetransfer.FileOffer;

import app.chat.ReactionStore;
import app.chat.StoredEvent;

import app.renbero.help.CallHistoryEntry;

import app.renbero.api.ApiStatusException;
import app.renbero.api.ApiClient;

import app.renbero.delivery2.PeerInfo;
import app.renbero.delivery2.PeerRegistry;

import app.renbero.mesh.MeshNode;

import app.renbero.sync2.CameraEntry;
import app.renbero.sync2.CaptureAdapter;

import app.renbero.transfer.StoredIncomingTransfer;
import app.renbero.transfer.StoredOutgoingTransfer;
import app.renbero.transfer.TransferStateStore;

import app.layout2.BlobChunkReceipt;
import app.layout2.DelegatingNode;
import app.layout2.NodeChain;
import app.layout2.NodeCoordinator;
import app.layout2.NodeState;
import app.layout2.PointerInputNode;

import app.recycler.adapter.ServiceHolder;

import app.session.CameraManagerHolder;
import app.session.SessionHandle;

import app.vault.wire.VaultSyncEvent;

import app.call.VideoCallSession;

import app.wire.Logger2;

import app.renbero.regex.StringUtils;

import windowing.CollectionUtils;
import windowing.EmptyLists;
import app.renbero.collections.ListUtils;

import app.renbero.sequences.SequenceUtils;

import app.vectors.ObjectArrayList;
import app.modifier.ModifierNode;
import app.platform.KeyStore;
import app.handlers.ResultHandler;
import app.concurrent.EquivalenceRefCounter;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.lookup.SourceLookup;
import app.tasks.CompletionListener;
import app.tasks.PendingResult;
import app.tasks.Task;
import app.pool.SizedPool;
import app.media.FrameExtractor;
import app.signal.ConnectionFuture;
import app.signal.SignalState;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import app.common.KeyExtractor;
import app.common.ViewHolder;
import app.storage.StorageException;

/**
 * The interfaces are implemented side by side, but each interface method reads the slots with its
 * own casts, so it only works on an instance built with the matching constructor.
 */
public class CallHistoryStore implements SdpObserver, ConnectionFuture, CaptureResultSource, EquivalenceRefCounter, CompletionListener {

    /**
     * Holds whatever the constructor put there; several methods replace or null it later (close,
     * saveRecords).
     */
    public Object secondary;
    public Object primary;

    /**
     * Snapshots both maps while holding each map's own lock, then completes results from the
     * copies. Callbacks can therefore change the live maps during completion, as onComplete does
     * by removing its entry, without breaking the iteration. Entries in the primary map are
     * BasePendingResult objects given status directly. Entries in the secondary map are
     * PendingResult objects completed with an ApiStatusException wrapping status.
     */
    public void completePending(boolean z, Status status) {
        HashMap hashMap;
        HashMap hashMap2;
        Map map = (Map) this.primary;
        synchronized (map) {
            hashMap = new HashMap((Map) this.primary);
        }
        Map map2 = (Map) this.secondary;
        synchronized (map2) {
            hashMap2 = new HashMap((Map) this.secondary);
        }

        Iterator iterator = hashMap.entrySet().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            // With z false only entries whose Boolean value is true are completed; for example an
            // entry mapped to false is left pending and stays in the live map. With z true every
            // entry is completed.
            if (z || ((Boolean) entry.getValue()).booleanValue()) {
                ((BasePendingResult) entry.getKey()).c(status);
            }
        }

        Iterator iterator2 = hashMap2.entrySet().iterator();
        while (true) {
            if (!iterator2.hasNext()) {
                return;
            }
            Map.Entry entry = (Map.Entry) iterator2.next();
            if (z || ((Boolean) entry.getValue()).booleanValue()) {
                ((PendingResult) entry.getKey()).complete(new ApiStatusException(status));
            }
        }
    }

    /**
     * Stores the two arguments in their matching slots.
     */
    public CallHistoryStore(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    // The first value goes to the secondary slot, the second to the primary slot.
    public CallHistoryStore(Object secondary, Object primary, boolean swapped) {
        this.secondary = secondary;
        this.primary = primary;
    }

    public CallHistoryStore(String str, SourceLookup sourceLookup, ApiClient apiClient) {
        this.secondary = str;
        this.primary = sourceLookup;
    }

    /**
     * Rejects a null session here so the failure happens at construction rather than at the first
     * captureBurst or startRepeating call, both of which cast primary to a session.
     */
    public CallHistoryStore(CameraCaptureSession cameraCaptureSession, SessionHandle sessionHandle) {
        Objects.requireNonNull(cameraCaptureSession);
        this.primary = cameraCaptureSession;
        this.secondary = sessionHandle;
    }

    /**
     * Builds one CameraEntry per camera id in the set, keyed by that id in the primary HashMap.
     * All entries share the single SizedPool kept in secondary. Because the set is a
     * LinkedHashSet, ids are unique and are visited in insertion order.
     */
    public CallHistoryStore(Context context, Object obj, LinkedHashSet set) throws StorageException {
        SizedPool pool = new SizedPool(22);
        this.primary = new HashMap();
        this.secondary = pool;
        // A CameraManagerHolder passed as obj is reused; any other value, including null, makes a
        // new holder from the context and KeyStore.load().
        CameraManagerHolder manager = obj instanceof CameraManagerHolder ? (CameraManagerHolder) obj : CameraManagerHolder.from(context, KeyStore.load());
        Iterator it = set.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            CameraEntry entry = new CameraEntry(context, str, manager, (SizedPool) this.secondary);
            ((HashMap) this.primary).put(str, entry);
        }
    }

    public CallHistoryStore(ReactionStore reactionStore, MeshNode meshNode) {
        // Secondary keeps a ReceiverAction bound to meshNode's localPeerIdHex accessor, not the
        // hex string itself.
        ReceiverAction localPeerIdRef = new ReceiverAction(0, meshNode, MeshNode.class, "localPeerIdHex", "localPeerIdHex()Ljava/lang/String;", 0, 25);
        this.primary = reactionStore;
        this.secondary = localPeerIdRef;
    }

    /**
     * The mode picks the slot layout. Mode 27 gives the two synchronized weak maps that
     * completePending reads. The default branch gives the two ServiceHolders used by hasPending
     * and trackNode, so any unlisted value, such as 0, lands there. Modes 17 and 18 set up lists
     * of capacity 16, and mode 17 leaves secondary null.
     */
    public CallHistoryStore(int i) {
        switch (i) {
            case 17:
                this.primary = new ObjectArrayList(new NodeCoordinator[16]);
                return;
            case 18:
                this.primary = new ObjectArrayList(new Reference[16]);
                this.secondary = new ReferenceQueue();
                return;
            case 27:
                this.primary = Collections.synchronizedMap(new WeakHashMap());
                this.secondary = Collections.synchronizedMap(new WeakHashMap());
                return;
            default:
                this.primary = new ServiceHolder(20);
                this.secondary = new ServiceHolder(20);
                return;
        }
    }

    /**
     * The AtomicBoolean starts false and is set once newExtractor finds the extractor class
     * missing; it also serves as the lock for that lookup.
     */
    public CallHistoryStore(RenberoApi api) {
        this.primary = api;
        this.secondary = new AtomicBoolean(false);
    }

    /**
     * Leaves both slots null; callers must assign the public fields before calling any method that
     * casts them.
     */
    public CallHistoryStore() {
    }

    /**
     * Returns null unless the key is exactly 32 bytes and byteCount, chunkCount and chunkSize are
     * all at least 1; for example a 16-byte key or a zero chunkSize yields null. The key is
     * copied, so later changes to the caller's array do not reach the candidate.
     */
    public static AttachmentSyncCandidate toTransferEntry(FileOffer fileOffer, byte[] bArr) {
        if (bArr.length != 32 || fileOffer.byteCount < 1 || fileOffer.chunkCount < 1 || fileOffer.chunkSize < 1) {
            return null;
        }
        int pos = VaultSyncCodec.SCHEMA_VERSION;
        // The candidate carries the file id as hex and the content hash as base64url text.
        String fileIdHex = VaultSyncCodec.toHex(fileOffer.fileId.toByteArray());
        String encodeBase64 = VaultSyncCodec.encodeBase64Url(fileOffer.contentSha256);
        byte[] copyOf = Arrays.copyOf(bArr, bArr.length);
        Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
        return new AttachmentSyncCandidate(fileIdHex, fileOffer.displayName, fileOffer.detectedMime, fileOffer.byteCount, encodeBase64, fileOffer.chunkSize, fileOffer.chunkCount, copyOf);
    }

    /**
     * Dispatches pointer flags to pointer-input nodes in this coordinator's modifier chain, but
     * only while it is idle and attached, not detached or deactivated, and has no pending layout.
     * After that it clears needsRemeasure and recurses into every child whether or not dispatch
     * ran, so the whole subtree is visited and recursion depth matches tree depth.
     */
    public static void invalidateTree(NodeCoordinator nodeCoordinator) {
        if (nodeCoordinator.layoutDelegate.state == NodeState.Idle && !nodeCoordinator.isDetached() && !nodeCoordinator.isDeactivated() && !nodeCoordinator.pendingLayout && nodeCoordinator.isAttached()) {
            ModifierNode modifierNode = (ModifierNode) nodeCoordinator.chain.head;
            // Walk the chain and dispatch to every pointer-input node (kind bit 256), including delegated ones.
            if ((modifierNode.aggregateMask & 256) != 0) {
                // Advances along the chain's next links until the end or until the aggregate mask
                // check below stops the walk.
                for (; modifierNode != null; modifierNode = modifierNode.next) {
                    if ((modifierNode.kindMask & 256) != 0) {
                        ModifierNode modifierNode2 = modifierNode;
                        ObjectArrayList objectArrayList = null;
                        while (modifierNode2 != null) {
                            if (modifierNode2 instanceof PointerInputNode) {
                                PointerInputNode pointerInputNode = (PointerInputNode) modifierNode2;
                                pointerInputNode.dispatch(NodeChain.pointerFlags(pointerInputNode, 256));
                            } else if ((modifierNode2.kindMask & 256) != 0 && (modifierNode2 instanceof DelegatingNode)) {
                                ModifierNode modifierNode3 = ((DelegatingNode) modifierNode2).child;
                                int i = 0;
                                for (; modifierNode3 != null; modifierNode3 = modifierNode3.next) {
                                    if ((modifierNode3.kindMask & 256) != 0) {
                                        i++;
                                        // The first matching child of a delegating node is
                                        // processed directly by the inner loop. From the second
                                        // match on, the held node and each further match are
                                        // queued in a list that is only created once needed.
                                        if (i == 1) {
                                            modifierNode2 = modifierNode3;
                                        } else {
                                            if (objectArrayList == null) {
                                                objectArrayList = new ObjectArrayList(new ModifierNode[16]);
                                            }
                                            if (modifierNode2 != null) {
                                                objectArrayList.add(modifierNode2);
                                                modifierNode2 = null;
                                            }
                                            objectArrayList.add(modifierNode3);
                                        }
                                    }
                                }
                                // Exactly one matching child means modifierNode2 already points at
                                // it, so the inner loop repeats without draining the queue.
                                if (i == 1) {
                                    continue;
                                }
                            }
                            // Otherwise the next node to process is taken from the pending list
                            // through drainPending.
                            modifierNode2 = NodeChain.drainPending(objectArrayList);
                        }
                    }
                    // The walk stops as soon as a node's aggregate mask lacks bit 256.
                    if ((modifierNode.aggregateMask & 256) == 0) {
                        break;
                    }
                }
            }
        }
        // Runs for every visited coordinator, including ones that failed the dispatch condition
        // above.
        nodeCoordinator.needsRemeasure = false;
        ObjectArrayList objectArrayList2 = nodeCoordinator.getChildren();
        Object[] objArr = objectArrayList2.items;
        int size = objectArrayList2.size;
        for (int i2 = 0; i2 < size; i2++) {
            invalidateTree((NodeCoordinator) objArr[i2]);
        }
    }

    /**
     * Builds a key from the author device id as hex and the author sequence, joined by a colon, so
     * one author's events are keyed per sequence number.
     */
    public static String peerKey(VaultSyncEvent vaultSyncEvent) {
        int pos = VaultSyncCodec.SCHEMA_VERSION;
        return BuilderAppends.join(VaultSyncCodec.toHex(vaultSyncEvent.authorDeviceId), ":", NumberFormatter.format(10, vaultSyncEvent.authorSequence));
    }

    /**
     * The cancel flag is raised before the future is cancelled with interruption, so a task
     * already running that checks the flag can stop. Clearing primary makes a second close call a
     * no-op.
     */
    public void close() {
        ViewHolder holder = (ViewHolder) this.primary;
        if (holder != null) {
            ((AtomicBoolean) holder.cancelled).set(true);
            ((ScheduledFuture) holder.future).cancel(true);
        }
        this.primary = null;
    }

    /**
     * Copies each stored event's encoded bytes while holding the ReactionStore's lock, so the list
     * is a consistent snapshot. Callers cannot alter the store's own arrays through the returned
     * copies.
     */
    public ArrayList copyPeerIds() {
        ArrayList arrayList;
        ReactionStore reactionStore = (ReactionStore) this.primary;
        synchronized (reactionStore) {
            ArrayList entries = reactionStore.entries;
            arrayList = new ArrayList(CollectionUtils.sizeHint(entries, 10));
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                byte[] encoded = ((StoredEvent) entries.get(i)).encoded;
                byte[] copyOf = Arrays.copyOf(encoded, encoded.length);
                Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
                arrayList.add(copyOf);
            }
        }
        return arrayList;
    }

    /**
     * Every record from listIncomingTransfers that passes toTransferEntry becomes a candidate.
     * From listOutgoingTransfers only COMPLETED records with a non-null content key qualify.
     */
    public List loadTransfers() {
        TransferStateStore transferStore = (TransferStateStore) this.primary;
        Iterable listIncomingTransfers = transferStore.listIncomingTransfers();
        ArrayList arrayList = new ArrayList();
        for (StoredOutgoingTransfer transfer : (Iterable<StoredOutgoingTransfer>) listIncomingTransfers) {
            AttachmentSyncCandidate candidate = toTransferEntry(transfer.offer, transfer.contentKey);
            if (candidate != null) {
                arrayList.add(candidate);
            }
        }
        Iterable listOutgoingTransfers = transferStore.listOutgoingTransfers();
        ArrayList arrayList2 = new ArrayList();
        Iterator it = listOutgoingTransfers.iterator();
        while (it.hasNext()) {
            StoredIncomingTransfer transfer = (StoredIncomingTransfer) it.next();
            DurableTransferState state = transfer.state;
            AttachmentSyncCandidate candidate = null;
            if (state.lifecycle == TransferLifecycle.COMPLETED) {
                byte[] contentKey = transfer.contentKey;
                if (contentKey != null) {
                    candidate = toTransferEntry(transfer.offer, contentKey);
                }
            }
            if (candidate != null) {
                arrayList2.add(candidate);
            }
        }
        // The listOutgoingTransfers candidates come first, and the HashSet keeps only the first
        // candidate per fileIdHex. If both sources hold file id "aa", the listOutgoingTransfers
        // one is kept.
        ArrayList plus = ListUtils.plus(arrayList2, arrayList);
        HashSet hashSet = new HashSet();
        ArrayList arrayList3 = new ArrayList();
        for (Object next : plus) {
            if (hashSet.add(((AttachmentSyncCandidate) next).fileIdHex)) {
                arrayList3.add(next);
            }
        }
        // Duplicates are removed before sorting, so the comparator only ever sees distinct file
        // ids.
        return ListUtils.sortedWith(arrayList3, new RecordComparator(0));
    }

    /**
     * Needs the session constructor. The CaptureAdapter wraps the handler and callback, and the
     * burst runs on the handler held in the SessionHandle. The return value is the sequence id
     * that CameraCaptureSession.captureBurst reports.
     */
    public int captureBurst(ArrayList arrayList, ResultHandler resultHandler, CameraCaptureSession.CaptureCallback callback) throws CameraAccessException {
        CaptureAdapter adapter = new CaptureAdapter(resultHandler, callback);
        return ((CameraCaptureSession) this.primary).captureBurst(arrayList, adapter, ((SessionHandle) this.secondary).handler);
    }

    /**
     * The lookup runs under the flag's lock. A ClassNotFoundException sets the flag, so every
     * later call returns null without searching again. Any other lookup failure is rethrown as a
     * RuntimeException. When the class exists, the constructor is looked up again on each call.
     */
    public FrameExtractor newExtractor(Object... objArr) {
        Constructor constructor;
        AtomicBoolean missing = (AtomicBoolean) this.secondary;
        synchronized (missing) {
            if (((AtomicBoolean) this.secondary).get()) {
                constructor = null;
            } else {
                try {
                    constructor = ((RenberoApi) this.primary).findExtractorConstructor();
                } catch (ClassNotFoundException unused) {
                    ((AtomicBoolean) this.secondary).set(true);
                    constructor = null;
                } catch (Exception e) {
                    throw new RuntimeException("Error instantiating extension", e);
                }
            }
        }
        if (constructor == null) {
            return null;
        }
        // Creating the instance happens outside the lock; any reflection failure, including a
        // wrong argument count in objArr, becomes an IllegalStateException.
        try {
            return (FrameExtractor) constructor.newInstance(objArr);
        } catch (Exception e2) {
            throw new IllegalStateException("Unexpected error creating extractor", e2);
        }
    }

    public SignalState getLazyValue() {
        return (SignalState) ((SignalEngine) this.secondary).getValue();
    }

    /**
     * True when either ServiceHolder still has items; the secondary holder is checked first.
     */
    public boolean hasPending() {
        return !((BlobChunkReceipt) ((ServiceHolder) this.secondary).items).isEmpty() || !((BlobChunkReceipt) ((ServiceHolder) this.primary).items).isEmpty();
    }

    /**
     * Writes a text form of at most 256 contacts to the secondary StoreFile, then applies every
     * contact, not only those written, to the MeshNode in primary. Contacts whose peer id hex does
     * not decode are skipped.
     */
    public void processRecords(ApplyResult2 applyResult2) {
        Iterable contacts = applyResult2.contacts;
        String joined = ListUtils.join(ListUtils.take(contacts, 256), "\n", null, null, new ItemMapper(16), 30);
        ((StoreFile) this.secondary).write(joined);
        for (ContactsSyncLocalContact contact : (Iterable<ContactsSyncLocalContact>) contacts) {
            int pos = VaultSyncCodec.SCHEMA_VERSION;
            byte[] peerId = VaultSyncCodec.hexDecode(contact.peerIdHex);
            if (peerId == null) {
                continue;
            }
            String existingAlias = null;
            String noiseHex = contact.noisePublicKeyHex;
            byte[] noiseKey = noiseHex != null ? VaultSyncCodec.hexDecode(noiseHex) : null;
            String signingHex = contact.signingPublicKeyHex;
            byte[] signingKey = signingHex != null ? VaultSyncCodec.hexDecode(signingHex) : null;
            MeshNode meshNode = (MeshNode) this.primary;
            String alias = contact.alias;
            // Both keys are needed for this path; a key whose hex fails to decode counts as
            // absent, and the contact falls through to the alias-only path.
            if (noiseKey != null && signingKey != null) {
                meshNode.getClass();
                String profileName = contact.profileName;
                String deviceName = contact.deviceName;
                // When putPeer returns false the alias, address update and change notification are
                // all skipped for this contact.
                if (!meshNode.peerBook.putPeer(peerId, noiseKey, signingKey, contact.remoteVerified, null, profileName, deviceName, 0L)) {
                    continue;
                }
                PeerBook peerBook = meshNode.peerBook;
                if (alias != null && !StringUtils.isBlank(alias)) {
                    TrustedContact existing = peerBook.getPeer(peerId);
                    if (existing != null) {
                        existingAlias = existing.alias;
                    }
                    // A non-blank alias already stored is kept; the synced alias only fills an
                    // empty one, and a failed setPeerName skips the rest for this contact.
                    if ((existingAlias == null || StringUtils.isBlank(existingAlias)) && !peerBook.setPeerName(alias, peerId)) {
                        continue;
                    }
                }
                // The registry address is updated with whatever alias the book holds after the
                // steps above, which may be the old alias.
                TrustedContact stored = peerBook.getPeer(peerId);
                if (stored != null) {
                    String storedAlias = stored.alias;
                    if (storedAlias != null) {
                        PeerRegistry.updateAddress(meshNode.peerRegistry, peerId, storedAlias);
                    }
                }
                meshNode.notifyChanged();
                continue;
            }
            // Alias-only path: a contact without both keys and without a non-blank alias changes
            // nothing.
            if (alias != null && !StringUtils.isBlank(alias)) {
                Iterator it = meshNode.peerBook.getPeers().iterator();
                Object match;
                do {
                    if (!it.hasNext()) {
                        match = null;
                        break;
                    }
                    match = it.next();
                } while (!Intrinsics.areEqual(HexKt.toHex(((TrustedContact) match).peerId), contact.peerIdHex));
                TrustedContact known = (TrustedContact) match;
                String knownAlias = known != null ? known.alias : null;
                if (knownAlias == null || StringUtils.isBlank(knownAlias)) {
                    PeerRegistry peerRegistry = meshNode.peerRegistry;
                    PeerInfo peerInfo = peerRegistry.get2(peerId);
                    List list;
                    if (peerInfo != null) {
                        // Peers sharing an identity are used only when the announce is
                        // authenticated and carries a person root identity id.
                        PeerInfo announced = peerInfo.authenticatedAnnounce && peerInfo.personRootIdentityId != null ? peerInfo : null;
                        list = announced != null ? peerRegistry.listByIdentity(announced.routingKey()) : null;
                    } else {
                        list = null;
                    }
                    List empty = EmptyLists.EMPTY;
                    if (list == null) {
                        list = empty;
                    }
                    if (list.isEmpty()) {
                        if (peerInfo != null) {
                            empty = ListFactory.listOf(peerInfo);
                        }
                        list = empty;
                    }
                    ArrayList peerIds = new ArrayList(CollectionUtils.sizeHint(list, 10));
                    List targets = peerIds;
                    Iterator it2 = list.iterator();
                    while (it2.hasNext()) {
                        peerIds.add(((PeerInfo) it2.next()).peerId);
                    }
                    if (peerIds.isEmpty()) {
                        targets = ListFactory.listOf(peerId);
                    }
                    PeerBook peerBook = meshNode.peerBook;
                    if (!peerBook.setPeerNames(alias, targets)) {
                        continue;
                    }
                    // Each target's registry address is refreshed with the alias now stored for
                    // it, or null if the book has no entry.
                    for (byte[] target : (List<byte[]>) targets) {
                        TrustedContact targetContact = peerBook.getPeer(target);
                        PeerRegistry.updateAddress(peerRegistry, target, targetContact != null ? targetContact.alias : null);
                    }
                    meshNode.notifyChanged();
                }
            }
        }
    }

    @Override
    public CameraConnection getConnection() {
        return (CameraConnection) this.primary;
    }

    /**
     * The argument is only cast; the Surface in primary is released first, then the SurfaceTexture
     * in secondary.
     */
    @Override
    public void releaseSurfaces(Object obj) {
        Void result = (Void) obj;
        ((Surface) this.primary).release();
        ((SurfaceTexture) this.secondary).release();
    }

    /**
     * Returns -1 when the capture result has no sensor timestamp.
     */
    @Override
    public long getSensorTimestamp() {
        Long l = (Long) ((TotalCaptureResult) this.secondary).get(CaptureResult.SENSOR_TIMESTAMP);
        if (l == null) {
            return -1L;
        }
        return l;
    }

    @Override
    public void rejectFuture(Throwable th) {
        // Always throws, wrapping the given cause.
        throw new IllegalStateException("Future should never fail. Did it get completed by GC?", th);
    }

    /**
     * Converts the camera2 AE state integer; precapture (5) is folded into SEARCHING. A missing
     * value returns UNKNOWN silently, while an unlisted value is logged and also returns UNKNOWN.
     */
    @Override
    public AeState getAeState() {
        Integer num = (Integer) ((TotalCaptureResult) this.secondary).get(CaptureResult.CONTROL_AE_STATE);
        AeState aeState = AeState.UNKNOWN;
        if (num == null) {
            return aeState;
        }
        switch (num.intValue()) {
            case 0:
                return AeState.INACTIVE;
            case 1:
            case 5:
                return AeState.SEARCHING;
            case 2:
                return AeState.CONVERGED;
            case 3:
                return AeState.LOCKED;
            case 4:
                return AeState.FLASH_REQUIRED;
            default:
                Logger2.warn("C2CameraCaptureResult", "Undefined ae state: " + num);
                return aeState;
        }
    }

    /**
     * Converts the camera2 AWB state integer; as with AE, null gives UNKNOWN without a log and an
     * unlisted value is logged.
     */
    @Override
    public AwbState getAwbState() {
        Integer num = (Integer) ((TotalCaptureResult) this.secondary).get(CaptureResult.CONTROL_AWB_STATE);
        AwbState awbState = AwbState.UNKNOWN;
        if (num == null) {
            return awbState;
        }
        switch (num.intValue()) {
            case 0:
                return AwbState.INACTIVE;
            case 1:
                return AwbState.METERING;
            case 2:
                return AwbState.CONVERGED;
            case 3:
                return AwbState.LOCKED;
            default:
                Logger2.warn("C2CameraCaptureResult", "Undefined awb state: " + num);
                return awbState;
        }
    }

    @Override
    public CaptureResult getCaptureResult() {
        return (TotalCaptureResult) this.secondary;
    }

    /**
     * Converts the camera2 AF state integer; passive scan (1) and active scan (3) both become
     * SCANNING.
     */
    @Override
    public AfState getAfState() {
        Integer num = (Integer) ((TotalCaptureResult) this.secondary).get(CaptureResult.CONTROL_AF_STATE);
        AfState afState = AfState.UNKNOWN;
        if (num == null) {
            return afState;
        }
        switch (num.intValue()) {
            case 0:
                return AfState.INACTIVE;
            case 1:
            case 3:
                return AfState.SCANNING;
            case 2:
                return AfState.PASSIVE_FOCUSED;
            case 4:
                return AfState.LOCKED_FOCUSED;
            case 5:
                return AfState.LOCKED_NOT_FOCUSED;
            case 6:
                return AfState.PASSIVE_NOT_FOCUSED;
            default:
                Logger2.warn("C2CameraCaptureResult", "Undefined af state: " + num);
                return afState;
        }
    }

    /**
     * Logs a fixed message; the failure text passed in is not included.
     */
    @Override
    public void onCreateFailure(String str) {
        ((VideoCallSession) this.secondary).listener.log("description creation failed");
    }

    @Override
    public void onSetFailure(String str) {
        ((VideoCallSession) this.secondary).listener.log("remote description rejected");
    }

    /**
     * Here primary is the PendingResult and secondary is the owning instance. Removing the result
     * from the owner's secondary map keeps later completePending calls from completing it again.
     */
    @Override
    public void onComplete(Task task) {
        ((Map) ((CallHistoryStore) this.secondary).secondary).remove((PendingResult) this.primary);
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    /**
     * Runs the callback in primary once the session description is applied.
     */
    @Override
    public void onSetSuccess() {
        ((Function0) this.primary).invoke();
    }

    /**
     * Two objects are equivalent when the primary KeyExtractor yields equal keys for them; null
     * keys compare equal to each other.
     */
    @Override
    public boolean equivalent(Object obj, Object obj2) {
        KeyExtractor extractor = (KeyExtractor) this.primary;
        return Intrinsics.areEqual(extractor.extractKey(obj), extractor.extractKey(obj2));
    }

    // Counts entries per key; an entry whose key has already been seen seven times is removed.
    @Override
    public void updateRefCounts(SessionRegistry registry) {
        RefCountMap refCountMap = (RefCountMap) this.secondary;
        // Counts are rebuilt from scratch on every call, so they reflect only the current registry
        // contents.
        refCountMap.clear();
        for (Object obj : registry) {
            Object extractKey = ((KeyExtractor) this.primary).extractKey(obj);
            int indexOf = refCountMap.indexOf(extractKey);
            int i = indexOf >= 0 ? refCountMap.counts[indexOf] : 0;
            if (i == 7) {
                registry.remove(obj);
            } else {
                // Removed entries are not counted, so a key's count stops at 7; an eighth and
                // later entry with that key are all removed.
                refCountMap.put(i + 1, extractKey);
            }
        }
    }

    /**
     * Stores the same name under two keys, the event id as base64url in the primary map and
     * peerKey's author and sequence key in the secondary map, so either key finds it.
     */
    public void putPeerName(VaultSyncEvent vaultSyncEvent, String str) {
        int pos = VaultSyncCodec.SCHEMA_VERSION;
        ((HashMap) this.primary).put(VaultSyncCodec.encodeBase64Url(vaultSyncEvent.eventId), str);
        ((HashMap) this.secondary).put(peerKey(vaultSyncEvent), str);
    }

    /**
     * With z true the node goes into both holders. With z false it goes only into the secondary
     * holder, and only when the primary holder does not already contain it.
     */
    public void trackNode(NodeCoordinator nodeCoordinator, boolean z) {
        ServiceHolder secondaryNodes = (ServiceHolder) this.secondary;
        ServiceHolder primaryNodes = (ServiceHolder) this.primary;
        if (z) {
            primaryNodes.track(nodeCoordinator);
            secondaryNodes.track(nodeCoordinator);
        } else if (!((BlobChunkReceipt) primaryNodes.items).contains(nodeCoordinator)) {
            secondaryNodes.track(nodeCoordinator);
        }
    }

    /**
     * Same session and handler setup as captureBurst, but the request repeats until replaced or
     * stopped; returns the sequence id from setRepeatingRequest.
     */
    public int startRepeating(CaptureRequest captureRequest, ResultHandler resultHandler, CameraCaptureSession.CaptureCallback callback) throws CameraAccessException {
        CaptureAdapter adapter = new CaptureAdapter(resultHandler, callback);
        return ((CameraCaptureSession) this.primary).setRepeatingRequest(captureRequest, adapter, ((SessionHandle) this.secondary).handler);
    }

    /**
     * Writes a "CH1" header, then one line per entry for at most the first 100 entries. Each line
     * holds the lowercase peer id, the direction, medium and end reason enum names, the time, the
     * duration and 1 or 0 for unread, separated by '|'. An entry might give
     * "ab12|<direction>|<medium>|<reason>|1000|60000|1".
     */
    public void saveRecords(List list) {
        StringBuilder sb = new StringBuilder("CH1");
        for (CallHistoryEntry callHistoryEntry : (List<CallHistoryEntry>) ListUtils.take(list, 100)) {
            sb.append('\n');
            String lowerCase = callHistoryEntry.peerIdHex.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            sb.append(lowerCase);
            sb.append('|');
            sb.append(callHistoryEntry.direction.name());
            sb.append('|');
            sb.append(callHistoryEntry.medium.name());
            sb.append('|');
            sb.append(callHistoryEntry.endReason.name());
            sb.append('|');
            sb.append(callHistoryEntry.occurredAtMs);
            sb.append('|');
            sb.append(callHistoryEntry.durationMs);
            sb.append('|');
            sb.append(callHistoryEntry.unread ? '1' : '0');
        }
        String obj = sb.toString();
        ((StoreFile) this.primary).write(obj);
        // The full list, not the 100-entry slice, is kept in secondary after the write.
        this.secondary = list;
    }

    /**
     * Reads the secondary StoreFile. Blank content gives an empty list; otherwise the lines are
     * grouped into chunks of 256, and each chunk, not each line, is mapped to one item. For
     * example 300 lines give two chunks of 256 and 44 lines, hence two items.
     */
    public List readItems() {
        String raw = ((StoreFile) this.secondary).read();
        Intrinsics.checkNotNullParameter(raw, "raw");
        if (StringUtils.isBlank(raw)) {
            return EmptyLists.EMPTY;
        }
        return SequenceUtils.toList(SequenceUtils.map(SequenceUtils.chunked(StringUtils.lineSequence(raw), 256), new ItemMapper(15)));
    }
}
