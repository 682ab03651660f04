/*
 * One class that plays several unrelated roles, chosen by classType when it is built. Each
 * constructor stores two role-specific objects in the untyped fields holderList and wrapperObject,
 * and each method casts them to the types its role expects. A type-1 instance opens cameras and
 * manages availability callbacks through a companion type-0 instance, which holds the callback map
 * and the Handler. A type-5 instance drops packets it sent itself and packets it has already seen
 * before it classifies the rest. Other instances build a field list for toString, forward future
 * results, or act as a WebRTC SDP observer that moves a PeerSession's negotiation state forward.
 */
package app.session;

import app.browser.NegotiationEvent;
import app.browser.NegotiationState;
import app.browser.NoAction;
import app.bootstrap.RuntimeInitializer;
import callbacks.ResultCallback;
import camera.CameraAvailabilityCallback;
import camera.ExecutorStateCallback;
import concurrent.CameraExecutor;
import app.renbero.internal.PacketEvent;
import core.PacketKeys;
import core.Preconditions;
import futures.ResultFuture;
import futures.ResultSink;
import logging.LogTag;
import packets.AcceptedAnswer;
import app.renbero.delivery2.Announce;
import app.renbero.delivery2.CircleDiscovery;
import app.renbero.delivery2.CourierPacket;
import app.renbero.delivery2.DeviceRevocationPacket;
import packets.DuplicatePacket;
import app.renbero.delivery2.EncryptedStore;
import app.renbero.delivery2.FragmentPacket;
import app.renbero.delivery2.MessagePacket;
import app.renbero.delivery2.NoiseEncryptedPacket;
import app.renbero.delivery2.NoiseHandshakePacket;
import app.renbero.delivery2.OtherPacket;
import packets.OwnPacket;
import app.renbero.delivery2.RepeatedFragmentPacket;
import app.renbero.delivery2.RequestSyncPacket;
import app.signaling.PeerSession;
import app.signaling.WebRtcPeerEngine;
import store.StoreDefaults;
import surface.AnswerResult;
import surface.SurfaceResult;
import app.renbero.regex.MergeConfig;
import text.TextCharsets;
import text.TextLimits;
import util.ResultConsumer;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.Surface;

import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk;

import app.renbero.protocol.RenbeRoPacket;
import app.renbero.protocol.PacketType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

// Shared implementation for several roles; classType selects the behaviour
// of the methods that switch on it.
public class CameraSessionHandler implements SdpObserver, ResultCallback {

    /**
     * Role selector, fixed at construction; onSuccess, onFailure and toString branch on it, and
     * the other methods rely on the caller having built the instance with the constructor that
     * fills the fields they cast.
     */
    public final int classType;

    /**
     * Main object for the role: a list of key=value strings, a CameraManager, a callback map, the
     * device's own id, a SparseIntArray, a byte buffer, a PeerSession, a ResultSink or a
     * ResultConsumer.
     */
    public Object holderList;
    /**
     * Secondary object for the role: a Handler, the type-0 companion, an EncryptedStore, a
     * DataOutputStream, a SessionDescription, a Surface or a ResultFuture.
     */
    public Object wrapperObject;

    /**
     * General constructor for roles without a dedicated one, such as type 9 and the SDP observer;
     * the caller must supply objects that match what those methods cast to.
     */
    public CameraSessionHandler(int classType, Object holderList, Object wrapperObject) {
        this.classType = classType;
        this.holderList = holderList;
        this.wrapperObject = wrapperObject;
    }

    /**
     * Type 2: toString uses the simple class name of wrapperObject as its prefix, and the list
     * starts empty until addField fills it.
     */
    public CameraSessionHandler(Object wrapperObject) {
        this.classType = 2;
        this.wrapperObject = wrapperObject;
        this.holderList = new ArrayList<>();
    }

    public CameraSessionHandler(int classType) {
        this.classType = classType;
        switch (classType) {
            case 8: {
                // The buffer starts at 512 bytes and grows as needed; everything written to the
                // DataOutputStream in wrapperObject ends up in holderList.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
                this.holderList = baos;
                this.wrapperObject = new DataOutputStream(baos);
                return;
            }
            // Type 11 leaves both fields null.
            case 11:
                return;
            // Every type not handled above, including 9 and the SDP observer when they come
            // through this constructor, gets a fresh SparseIntArray and the StoreDefaults
            // singleton.
            default: {
                StoreDefaults defaults = StoreDefaults.INSTANCE;
                this.holderList = new SparseIntArray();
                this.wrapperObject = defaults;
                return;
            }
        }
    }

    /**
     * executorHandler is expected to be a type-0 instance; openCamera2 and the availability
     * methods read its Handler and its callback map.
     */
    public CameraSessionHandler(Context context, CameraSessionHandler executorHandler) {
        this.classType = 1;
        this.holderList = (CameraManager) context.getSystemService("camera");
        this.wrapperObject = executorHandler;
    }

    public CameraSessionHandler(String displayText) {
        this.classType = 6;
        this.holderList = (ExtraSupportedOutputSizeQuirk) RuntimeInitializer.sharedState.get(ExtraSupportedOutputSizeQuirk.class);
        this.wrapperObject = new LogTag(displayText, 4);
    }

    /**
     * Type 5: routePacket compares sender and recipient ids against myId, and the EncryptedStore
     * records the keys of packets already seen.
     */
    public CameraSessionHandler(byte[] myId) {
        this.classType = 5;
        EncryptedStore store = new EncryptedStore();
        this.holderList = myId;
        this.wrapperObject = store;
    }

    /**
     * Type 0: maps each availability callback to its DecodedPayload wrapper; access is guarded by
     * locking the map, and the Handler is passed to the CameraManager calls.
     */
    public CameraSessionHandler(Handler handler) {
        this.classType = 0;
        this.holderList = new HashMap<>();
        this.wrapperObject = handler;
    }

    /**
     * Static, so it does no deduplication. Each listed PacketType becomes its own event, MESSAGE
     * and ANNOUNCE decode their payload as text, and any other type becomes OtherPacket.
     */
    public static PacketEvent classifyPacket(RenbeRoPacket packet) {
        switch (packet.getType()) {
            case MESSAGE: return new MessagePacket(packet, new String(packet.getPayload(), TextCharsets.DEFAULT));
            case ANNOUNCE: {
                String name = TextLimits.truncate(32, new String(packet.getPayload(), TextCharsets.DEFAULT));
                // A name that is empty after truncation is replaced with "anon".
                if (name.length() == 0) name = "anon";
                return new Announce(packet, name);
            }
            case REQUEST_SYNC:      return new RequestSyncPacket(packet);
            case NOISE_HANDSHAKE:   return new NoiseHandshakePacket(packet);
            case NOISE_ENCRYPTED:   return new NoiseEncryptedPacket(packet);
            case FRAGMENT:          return new FragmentPacket(packet);
            case SEALED_MAIL:       return new AcceptedAnswer(packet);
            case COURIER:           return new CourierPacket(packet);
            case DEVICE_REVOCATION: return new DeviceRevocationPacket(packet);
            case CIRCLE_DISCOVERY:  return new CircleDiscovery(packet);
            default:                return new OtherPacket(packet);
        }
    }

    /**
     * Builds "key=value" by string concatenation, so a null obj is shown as "null"; for example,
     * addField(3, "width") appends "width=3". Entries keep their insertion order.
     */
    public void addField(Object obj, String key) {
        ((List<String>) holderList).add(key + "=" + obj);
    }

    @Override
    public void onSuccess(Object success) {
        if (classType == 9) {
            // Type 9: a success completes the sink with a null value, and the boolean that set
            // returns is passed to checkState.
            Preconditions.checkState(null, ((ResultSink) holderList).set(null));
            return;
        }
        ((ResultConsumer) holderList).accept(new SurfaceResult(0, (Surface) wrapperObject));
    }

    @Override
    public void onFailure(Throwable ex) {
        if (classType == 9) {
            // An AnswerResult failure cancels the future; any other failure still completes the
            // sink with null instead of passing the exception on.
            if (ex instanceof AnswerResult) {
                Preconditions.checkState(null, ((ResultFuture) wrapperObject).cancel(false));
            } else {
                Preconditions.checkState(null, ((ResultSink) holderList).set(null));
            }
            return;
        }
        // Other roles expect only AnswerResult failures, and the message includes the actual
        // exception; the consumer then gets result code 1 with the Surface.
        Preconditions.checkState(
            "Camera surface session should only fail with request cancellation. Instead failed due to:\n" + ex,
            ex instanceof AnswerResult
        );
        ((ResultConsumer) holderList).accept(new SurfaceResult(1, (Surface) wrapperObject));
    }

    @Override
    public String toString() {
        if (classType == 2) {
            // Example: a wrapper of class Foo with the fields width=3 and height=4 gives
            // "Foo{width=3, height=4}", and an empty list gives "Foo{}".
            StringBuilder sb = new StringBuilder(100);
            sb.append(wrapperObject.getClass().getSimpleName()).append('{');
            int size = ((List<String>) holderList).size();
            for (int i = 0; i < size; i++) {
                sb.append(((List<String>) holderList).get(i));
                if (i < size - 1) sb.append(", ");
            }
            sb.append('}');
            return sb.toString();
        }
        // Every role except 2 falls back to the default Object representation.
        return super.toString();
    }

    public CameraCharacteristics getCharacteristics(String cameraId) throws AccountException {
        // CameraAccessException is wrapped in AccountException, so callers handle a single checked
        // type.
        try {
            return ((CameraManager) holderList).getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) { throw new AccountException(e); }
    }

    public Set getEmptyKeys() throws AccountException {
        return Collections.EMPTY_SET;
    }

    public void openCamera2(String cameraId, CameraExecutor executor, CameraDevice.StateCallback callback) throws AccountException {
        // Each getClass call throws NullPointerException on a null argument, before any camera
        // work starts.
        executor.getClass();
        callback.getClass();
        // The state callback is wrapped so that it runs on the given executor; the Handler comes
        // from the type-0 companion.
        ExecutorStateCallback stateCallback = new ExecutorStateCallback(executor, callback);
        try {
            ((CameraManager) holderList).openCamera(cameraId, stateCallback, (Handler) ((CameraSessionHandler) wrapperObject).wrapperObject);
        } catch (CameraAccessException e) { throw new AccountException(e); }
    }

    public void registerAvailability(CameraExecutor executor, CameraAvailabilityCallback callback) {
        CameraSessionHandler executors = (CameraSessionHandler) wrapperObject;
        DecodedPayload wrapper;
        // The lookup and the insert happen under the map lock, so the same callback always maps to
        // the same wrapper, and two concurrent callers cannot create two wrappers for it.
        synchronized ((HashMap) executors.holderList) {
            wrapper = (DecodedPayload) ((HashMap) executors.holderList).get(callback);
            if (wrapper == null) {
                wrapper = new DecodedPayload(executor, callback);
                ((HashMap) executors.holderList).put(callback, wrapper);
            }
        }
        ((CameraManager) holderList).registerAvailabilityCallback(wrapper, (Handler) executors.wrapperObject);
    }

    /**
     * A null callback skips the map lookup. A wrapper that is found is removed and marked disabled
     * under its own lock before the CameraManager call.
     */
    public void unregisterAvailability(CameraManager.AvailabilityCallback callback) {
        DecodedPayload wrapper = null;
        if (callback != null) {
            CameraSessionHandler executors = (CameraSessionHandler) wrapperObject;
            synchronized ((HashMap) executors.holderList) {
                wrapper = (DecodedPayload) ((HashMap) executors.holderList).remove(callback);
            }
        }
        if (wrapper != null) {
            synchronized (wrapper.lock) {
                wrapper.disabled = true;
            }
        }
        ((CameraManager) holderList).unregisterAvailabilityCallback(wrapper);
    }

    /**
     * Synchronized on this handler so that the seen check and the classification of one packet do
     * not interleave with another. Own packets return before markSeen runs, so they are never
     * recorded as seen.
     */
    public synchronized PacketEvent routePacket(RenbeRoPacket packet) {
        if (Arrays.equals(packet.getSenderId(), (byte[]) holderList))
            return OwnPacket.INSTANCE;

        String dedupeKey = PacketKeys.keyOf(packet);
        // A false result from markSeen means the key was already seen, so the packet is treated as
        // a repeat.
        if (!((EncryptedStore) wrapperObject).markSeen(dedupeKey)) {
            byte[] recipientId = packet.getRecipientId();
            // A null recipient is treated as not addressed to this device; only a repeated
            // FRAGMENT addressed here is reported as RepeatedFragmentPacket rather than
            // DuplicatePacket.
            boolean isForMe = recipientId != null && Arrays.equals(recipientId, (byte[]) holderList);
            if (packet.getType() == PacketType.FRAGMENT && isForMe)
                return new RepeatedFragmentPacket(packet);
            return DuplicatePacket.INSTANCE;
        }
        return classifyPacket(packet);
    }

    /**
     * Records the key without routing the packet; it locks the store itself rather than this
     * handler.
     */
    public void markSeen(RenbeRoPacket packet) {
        EncryptedStore wrapper = (EncryptedStore) wrapperObject;
        String dedupeKey = PacketKeys.keyOf(packet);
        synchronized (wrapper) {
            wrapper.seenKeys.put(dedupeKey, true);
        }
    }

    /**
     * Both SDP failure callbacks fail the PeerSession with a fixed message.
     */
    @Override
    public void onCreateFailure(String error) {
        ((PeerSession) holderList).fail("local SDP create failed");
    }

    @Override
    public void onCreateSuccess(SessionDescription description) {}

    @Override
    public void onSetFailure(String error) {
        ((PeerSession) holderList).fail("local SDP rejected");
    }

    /**
     * Marks the local description as set, then, under the session lock, stores wrapperObject as
     * the local description and updates the negotiation state. The resulting event is handled
     * after the lock is released.
     */
    @Override
    public void onSetSuccess() {
        PeerSession session = (PeerSession) holderList;
        boolean hasDescription = true;
        session.localDescriptionSet = true;
        PeerSession lockedSession = (PeerSession) holderList;
        Object lock = lockedSession.lock;
        SessionDescription description = (SessionDescription) wrapperObject;
        NegotiationEvent event;
        synchronized (lock) {
            lockedSession.localDescription = description;
            NegotiationState state = lockedSession.negotiationState;
            String sdp = description.description;
            // An empty SDP string counts as having no description, which resets the state instead
            // of advancing it.
            if (sdp.length() <= 0) {
                hasDescription = false;
            }
            MergeConfig mergeConfig = WebRtcPeerEngine.MERGE_CONFIG;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // elapsedRealtime is a monotonic clock, so a negative value is rejected as invalid.
            if (elapsedRealtime < 0L) {
                state.getClass();
                throw new IllegalArgumentException("invalid monotonic time");
            }
            event = NoAction.INSTANCE;
            // A finished or cancelled negotiation is left as it is and yields NoAction.
            if (!state.finished && !state.cancelled) {
                state.hasDescription = hasDescription;
                if (!hasDescription) {
                    state.reset();
                } else {
                    event = state.advance(elapsedRealtime);
                }
            }
        }
        ((PeerSession) holderList).handle(event);
    }
}
