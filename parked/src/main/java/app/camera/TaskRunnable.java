/*
 * A single Runnable carries a type code and three untyped slots, target, input and extra, and
 * performs one deferred step when run. The steps include registering listeners, handing frames to
 * processors, stopping or configuring encoders, releasing audio tracks, and updating playlists and
 * surfaces. run switches on the code and casts each slot to what that case expects, so the caller
 * must pair the code with matching argument types or run fails with ClassCastException. Codes 3, 5
 * and 12 have their own constructors, and every other code uses the general constructor. A code
 * that no case lists falls to the listener-registration default.
 */
package app.camera;

import app.galrabex.FutureAdapters;
import app.galrabex.RenameUtil;
import app.galrabex.EmojiLoadCallback;
import app.galrabex.FontLookup;
import app.galrabex.MainThread;

import app.renbero.internal.Preconditions;
import app.renbero.internal.LongPreconditions;

import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Pair;
import android.util.Size;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;
import androidx.lifecycle.C_2;
import androidx.lifecycle.E_2;

import app.capture.CaptureConfig;
import app.capture.CaptureState;
import app.capture.CaptureTarget;
import app.stream.Frame;
import app.stream.ProcessingRequest;
import camera.core.CameraDevice;
import app.result.ResultSink;
import app.result.ResultFuture;
import app.observe.ObservableHolder;
import app.circle.BrowserAuth;
import app.futures.Futures;
import app.futures.FailedResult;
import app.concurrent.FutureResult;
import app.util.Dispatcher;
import app.config.EncoderProfile;
import app.config.StateSource;
import app.factory.EncoderFactory;
import app.handlers.SessionCallback;
import app.media.MediaInspector;
import app.media.LoadHandle;
import app.media.LoaderImpl;
import app.media.LoadCallback;
import app.recorder.Recorder;
import app.recorder.RecorderHolder;
import app.recorder.RecorderCallback;
import app.recorder.VideoSpec;
import app.recorder.Listener;
import app.recorder.SessionStart;
import app.recorder.SessionLaunch;
import app.recorder.AudioCallback;
import app.renbero.session.Pipeline;
import app.renbero.holder.HolderHost;
import app.renbero.holder.HolderOwner;
import app.renbero.holder.HolderTarget;
import app.renbero.sync2.PlaylistState;
import app.renbero.sync2.StringBuilders;
import app.renbero.sync2.SyncHost;
import app.tracks.TrackList;
import app.tracks.TrackItems;
import app.tracks.TrackSource;
import app.sample.TrackSample;
import app.sample.SampleEvent;
import app.transform.BitmapConsumer;
import app.transform.TransformerSession;
import app.transform.TransformRequest;
import app.transform.TransformResult;
import app.transform.TransformerHost;
import app.output.ResultBuilder;
import app.service.PairingService;
import app.caption.CaptionTrackFormat;
import app.caption.CaptionOptions;
import app.caption.CaptionEntry;
import app.sync.SurfaceSyncHolder;
import app.surface.SurfaceSyncs;
import app.surface.SurfaceAttacher;
import app.version.Version;
import app.encoder.InputBufferPool;
import app.encoder.SurfaceSource;
import app.encoder.EncodeError;
import app.encoder.ErrorListener;
import app.encoder.ExecutorBridge;
import app.encoder.Dispatch;
import app.encoder.Job;
import app.encoder.Holder;
import app.encoder.Action;
import app.quirk.Quirks;
import app.context.ContextTagUtil;
import app.audio.AudioInput;
import app.audio.AudioStream;
import app.audio.AudioSource;
import app.audio.RecordingCallback;
import app.playback.AudioSessions;
import app.player.AudioTrackListener;
import app.view.SurfaceViewHost;
import app.view.SurfaceHolderHost;
import app.view.ListenerBag;
import app.call.PeerSession;
import app.call.CameraSwitchCallback;
import app.call.VideoCallSession;
import pairing.PairingNegotiator;
import app.pairing.negotiate.NegotiationTask;
import app.renbero.capture.CaptureSession;
import app.renbero.capture.CaptureListener;
import app.renbero.capture.CaptureProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

public final class TaskRunnable implements Runnable {
    /**
     * Fixed by the constructor, so a given instance always takes the same branch of run.
     */
    public final int type;
    /**
     * The meaning of target, input and extra depends on type: each case in run decides what they
     * hold and casts them.
     */
    public final Object target;
    public final Object input;
    public final Object extra;
    /**
     * Type 3: run passes the image to the CaptureConfig's processor and completes the completer
     * with null or with the RuntimeException thrown.
     */
    public TaskRunnable(CaptureConfig onComplete, Frame image, ResultSink completer) {
        this.type = 3;
        final Map<String, Integer> empty = Collections.EMPTY_MAP;
        this.target = onComplete;
        this.input = image;
        this.extra = completer;
    }
    /**
     * Type 5: same as type 3 but using the CameraDevice's processor.
     */
    public TaskRunnable(CameraDevice singleCamera, Frame image, ResultSink completer) {
        this.type = 5;
        final Map<String, Integer> empty = Collections.EMPTY_MAP;
        this.target = singleCamera;
        this.input = image;
        this.extra = completer;
    }
    /**
     * Type 12: only the listener, message and throwable are kept; run wraps the last two in an
     * EncodeError for the listener.
     */
    public TaskRunnable(ErrorListener encodeError, int emptyMessage, final String messageCallback, final Throwable emptyThrowableList) {
        this.type = 12;
        this.target = encodeError;
        this.input = messageCallback;
        this.extra = emptyThrowableList;
    }
    /**
     * General form: the caller picks the type code, and the slot types must match the case in run
     * that handles that code.
     */
    public TaskRunnable(Object target, Object input, Object extra, int type) {
        this.type = type;
        this.target = target;
        this.input = input;
        this.extra = extra;
    }
    // The type selects which deferred task runs on the stored arguments.
    @Override
    public final void run() {
        final int type = this.type;
        final Object input = this.input;
        final Object target = this.target;
        switch (type) {
            // Every code not listed below lands here. The listener in extra is added to the
            // SyncHost registry's set and mapped to the executor in input, and adding a listener
            // already present keeps one set entry and replaces its executor.
            default: {
                ListenerBag listenerBag = ((SyncHost) target).registry;
                HashSet set = (HashSet) listenerBag.listeners;
                EventListener listener = (EventListener) extra;
                set.add(listener);
                ((ArrayMap) listenerBag.executors).put(listener, (Executor) input);
                return;
            }
            // This case and the two below only forward their slots, after casting, to static
            // renderer helpers; cases 26 and 25 pass a CountDownLatch together with a listener.
            case 27: {
                VideoFrame frame = (VideoFrame) extra;
                VideoFileRenderer.d((VideoFileRenderer) target, (VideoFrame.I420Buffer) input, frame);
                return;
            }
            case 26: {
                CountDownLatch latch = (CountDownLatch) input;
                EglRenderer.b((EglRenderer) target, latch, (EglRenderer.RenderListener) extra);
                return;
            }
            case 25: {
                CountDownLatch latch = (CountDownLatch) input;
                EglRenderer.f((EglRenderer) target, latch, (EglRenderer.FrameListener) extra);
                return;
            }
            // Stale-task guard: under the PeerSession lock, the negotiator's session must still be
            // the current video session and the peer's negotiation must still be the task's; if
            // either changed, the switch is dropped.
            case 24: {
                PeerSession peerSession = (PeerSession) target;
                PairingNegotiator negotiator = (PairingNegotiator) input;
                NegotiationTask task = (NegotiationTask) extra;
                Object session;
                synchronized (peerSession) {
                    VideoCallSession current = peerSession.videoSession;
                    session = negotiator.session;
                    if (current != session || peerSession.negotiation != task.negotiation) {
                        return;
                    }
                }
                // The camera switch runs after the lock is released, and a session with no
                // capturer is left unchanged.
                VideoCallSession videoCallSession = (VideoCallSession) session;
                CameraVideoCapturer capturer = videoCallSession.capturer;
                if (capturer != null) {
                    capturer.switchCamera(new CameraSwitchCallback(videoCallSession));
                }
                return;
            }
            // Pairs the caption entry with the session's current format in a new CaptureListener
            // and registers that listener on the provider in input.
            case 23: {
                CaptureSession captureSession = (CaptureSession) target;
                CaptionTrackFormat format = captureSession.format;
                CaptionEntry entry = (CaptionEntry) extra;
                CaptureListener listener = new CaptureListener(entry, format);
                ((CaptureProvider) input).addListener(listener);
                return;
            }
            case 22: {
                final AudioTrack audioTrack = (AudioTrack) target;
                final Handler handler = (Handler) input;
                final AudioTrackListener listener = (AudioTrackListener) extra;
                // Flush comes before release, and the finally block runs even if either call
                // throws, so the listener post and the pending count still happen.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // The post happens only while the handler's looper thread is alive; otherwise
                    // the Action for the listener is skipped.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new Action(listener, 20));
                    }
                    // Count of outstanding releases shared through AudioSessions: the release that
                    // brings it to zero shuts the shared executor down and clears it. With two
                    // pending, the first leaves 1 and only the second shuts down.
                    synchronized (AudioSessions.lock) {
                        if (--AudioSessions.pendingReleaseCount == 0) {
                            final ExecutorService releaseExecutor = AudioSessions.releaseExecutor;
                            releaseExecutor.shutdown();
                            AudioSessions.releaseExecutor = null;
                        }
                    }
                }
                return;
            }
            case 21: {
                // Delivers a surface request to the SurfaceView implementation after verifyState.
                SurfaceHolderHost impl = ((SurfaceViewHost) target).surfaceImpl;
                impl.verifyState();
                boolean pendingCancel = impl.pendingCancel;
                ProcessingRequest request = (ProcessingRequest) input;
                // A pending cancel flag consumes this request: the flag is cleared, the request is
                // cancelled and its completer is finished with null, so the request is not stored.
                if (pendingCancel) {
                    impl.pendingCancel = false;
                    request.cancel();
                    request.completer.set(null);
                } else {
                    // The request, updater and target size are recorded, and surfaceProvided is
                    // reset before the attempt below.
                    impl.request = request;
                    impl.updater = (ViewUpdater) extra;
                    final Size d = request.resolution;
                    impl.targetSize = d;
                    impl.surfaceProvided = false;
                    // If tryProvideSurface fails, the holder is asked for a buffer of the
                    // request's size, for example 1280x720, and the request stays recorded on
                    // impl.
                    if (!impl.tryProvideSurface()) {
                        Logger2.debug("SurfaceViewImpl", "Wait for new Surface creation.");
                        impl.host.surfaceView.getHolder().setFixedSize(d.getWidth(), d.getHeight());
                    }
                }
                return;
            }
            case 20: {
                SurfaceSyncHolder syncHolder = (SurfaceSyncHolder) target;
                final AttachedSurfaceControl attachedSurfaceControl = ((SurfaceView) input).getRootSurfaceControl();
                // With no root surface control the case does nothing, and the action in extra is
                // not run.
                if (attachedSurfaceControl != null) {
                    // The new group is kept on the holder, and adding the root control is checked
                    // with LongPreconditions.verify. The action then runs before a fresh
                    // transaction is applied to the control.
                    SurfaceSyncGroup group = SurfaceSyncs.newSyncGroup();
                    syncHolder.syncGroup = group;
                    LongPreconditions.verify(group.add(attachedSurfaceControl, new org.webrtc.c_2(2)));
                    ((Action) extra).run();
                    SurfaceAttacher.apply(attachedSurfaceControl, Version.newTransaction());
                }
                return;
            }
            case 19: {
                // The pair in input carries an Integer and a TrackSample; both go to the owner's
                // pipeline together with the event in extra.
                Pipeline pipeline = ((HolderTarget) target).owner.pipeline;
                Pair pair = (Pair) input;
                pipeline.dispatch((Integer) pair.first, (TrackSample) pair.second, (SampleEvent) extra);
                return;
            }
            case 18: {
                HolderOwner owner = (HolderOwner) target;
                TrackItems itemHolderInfo = ((TrackSource) input).build();
                Pipeline pipeline = owner.pipeline;
                final HolderHost b = pipeline.host;
                PlaylistState playlist = pipeline.state;
                // The secondary list is always replaced by a copy of the newly built items.
                playlist.secondary = TrackList.copyOf(itemHolderInfo);
                // Only a non-empty list changes fallback and state: fallback becomes the first
                // item and state becomes the sample in extra. An empty list leaves both as they
                // were.
                if (!itemHolderInfo.isEmpty()) {
                    playlist.fallback = (TrackSample) itemHolderInfo.get(0);
                    TrackSample sample = (TrackSample) extra;
                    playlist.state = sample;
                }
                // data is resolved only while it is null, from the host, the list, the fallback
                // and the primary options; otherwise the existing data is kept.
                if ((TrackSample) playlist.data == null) {
                    playlist.data = PlaylistState.resolve(b, (TrackList) playlist.secondary, (TrackSample) playlist.fallback, (CaptionOptions) playlist.primary);
                }
                // Every call ends by updating the playlist with a fresh host snapshot.
                playlist.update(b.snapshot());
                return;
            }
            case 17: {
                // The host's result builder is refreshed with the built items and the auth's
                // target and state names, and then gets the request. The built result is reported,
                // with the same request, to the host's listener.
                TransformerSession transformerSession = (TransformerSession) target;
                TrackItems items = ((TrackSource) input).build();
                final BrowserAuth d2 = transformerSession.auth;
                String targetName = (String) d2.target;
                String stateName = (String) d2.state;
                TransformRequest request = (TransformRequest) extra;
                TransformerHost host = (TransformerHost) transformerSession.service.delegate;
                RenameUtil.update(host.results, items, targetName, stateName);
                ResultBuilder results = host.results;
                results.request = request;
                TransformResult result = results.build();
                host.listener.onCompleted(result, request);
                return;
            }
            case 16: {
                ((BitmapConsumer) ((PairingService) target).delegate).accept((Bitmap) input, (CaptionTrackFormat) extra);
                return;
            }
            case 15: {
                final Executor executor = (Executor) input;
                final ErrorListener encodeError = (ErrorListener) extra;
                final InputBufferPool k = ((Holder) target).encoder;
                // State 8 makes this case a no-op. Otherwise a null listener throws
                // NullPointerException before posting, and the catch does not cover it; only
                // rejection by the executor is caught and logged under the encoder's tag.
                if (k.state != 8) {
                    try {
                        Objects.requireNonNull(encodeError);
                        executor.execute(new Job(encodeError, 1));
                    }
                    catch (RejectedExecutionException ex) {
                        Logger2.error(k.tag, "Unable to post to the supplied executor.", ex);
                    }
                }
                return;
            }
            case 14: {
                ExecutorBridge executorBridge = (ExecutorBridge) target;
                Map executors = executorBridge.executors;
                EncoderCallback callback = (EncoderCallback) input;
                Executor executor = (Executor) extra;
                // Registering a callback again replaces its earlier executor. The Dispatch of kind
                // 4 is posted on that same executor with the callback and the bridge's current
                // state.
                executors.put(callback, executor);
                StateSource state = executorBridge.state;
                executor.execute(new Dispatch(4, callback, state));
                return;
            }
            case 13: {
                InputBufferPool inputBufferPool = (InputBufferPool) target;
                final ArrayList list = (ArrayList) input;
                final Runnable action = (Runnable) extra;
                // Skipped in state 8. A surface source whose surface is not released is flushed,
                // unless StopCodecAfterSurfaceRemovalCrashMediaServerQuirk is registered; every
                // other case stops the codec.
                if (inputBufferPool.state != 8) {
                    if (!list.isEmpty()) {
                        Logger2.debug(inputBufferPool.tag, "encoded data and input buffers are returned");
                    }
                    if (inputBufferPool.source instanceof SurfaceSource && !inputBufferPool.surfaceReleased && Quirks.registry.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) == null) {
                        inputBufferPool.codec.flush();
                        inputBufferPool.flushed = true;
                    }
                    else {
                        inputBufferPool.codec.stop();
                    }
                }
                // The action runs in every state, including 8, and the state is read only after
                // the action returns.
                action.run();
                final int d3 = inputBufferPool.state;
                // State 7 after the action ends in finishRelease, with no reset and no state
                // change here.
                if (d3 == 7) {
                    inputBufferPool.finishRelease();
                    return;
                }
                // Only a codec that was not flushed is reset.
                if (!inputBufferPool.flushed) {
                    inputBufferPool.resetCodec();
                }
                // State becomes 1 while d3 still holds the earlier value. 5 reinitializes, 6
                // reinitializes and then calls startPending, and any other value stops here.
                // Example: d3 of 6 ends in state 1, then reinitialize, then startPending.
                inputBufferPool.setState(1);
                if (d3 == 5 || d3 == 6) {
                    inputBufferPool.reinitialize();
                    if (d3 == 6) {
                        inputBufferPool.startPending();
                    }
                    return;
                }
                return;
            }
            case 12: {
                // Builds the EncodeError from the message and throwable kept by the type-12
                // constructor and reports it.
                EncodeError encodeError = new EncodeError((String) input, (Throwable) extra);
                ((ErrorListener) target).notifyError(encodeError);
                return;
            }
            case 11: {
                final AudioStream c = ((AudioSource) target).stream;
                final AudioCallback f = (AudioCallback) input;
                final Dispatcher dispatcher = (Dispatcher) extra;
                // Per the check, a callback cannot be installed while the stream is started;
                // ensureOpen runs before the new callback and executor are stored.
                Preconditions.check("AudioStream can not be started when setCallback.", !c.started.get());
                c.ensureOpen();
                c.callback = f;
                c.callbackExecutor = dispatcher;
                // From API 29, an earlier recording callback is unregistered before registering on
                // the new dispatcher. The callback object is created on first use and reused after
                // that.
                if (Build.VERSION.SDK_INT >= 29) {
                    final RecordingCallback recordingCallback = c.recordingCallback;
                    if (recordingCallback != null) {
                        ContextTagUtil.unregisterRecordingCallback(c.audioRecord, recordingCallback);
                    }
                    if (c.recordingCallback == null) {
                        c.recordingCallback = new RecordingCallback(c);
                    }
                    ContextTagUtil.registerRecordingCallback(c.audioRecord, dispatcher, c.recordingCallback);
                }
                return;
            }
            case 10: {
                AudioInput audioInput = (AudioInput) target;
                // Callback and executor are set only at ordinal 0. Ordinals 1 and 2 throw
                // AssertionError, and any other ordinal returns with nothing changed.
                final int n2 = StringBuilders.ordinalOf(audioInput.state);
                if (n2 == 0) {
                    audioInput.callbackExecutor = (Dispatcher) input;
                    audioInput.callback = (RecorderCallback) extra;
                    return;
                }
                if (n2 != 1 && n2 != 2) {
                    return;
                }
                throw new AssertionError("The audio recording callback must be registered before the audio source is started.");
            }
            case 9: {
                // Must run on the main thread per the check. The flag in target is set first, then
                // the listener is removed from both the config's listener list and the callbacks.
                Preconditions.check("Surface update cancellation should only occur on main thread.", MainThread.isMainThread());
                ((AtomicBoolean) target).set(true);
                Listener listener = (Listener) extra;
                ItemHolderInfo holderInfo = (MutableItemHolderInfo) input;
                ((ArrayList) holderInfo.config.listeners).remove(listener);
                holderInfo.callbacks.remove(listener);
                return;
            }
            case 8: {
                RecorderHolder recorderHolder = (RecorderHolder) target;
                ProcessingRequest request = (ProcessingRequest) input;
                // A request that is already serviced skips straight to the warning below.
                boolean serviced = request.isServiced();
                Recorder recorder = (Recorder) recorderHolder.recorder;
                // Ordinals 1 and 3 ignore a request equal to the current session's request.
                // Ordinals 0, 2 and 4, or 1 and 3 with a different request, configure a new
                // session, and any other ordinal throws IllegalStateException.
                ignore: {
                    if (!serviced) {
                        final CaptureState x = recorder.encoderSession;
                        final int n3 = StringBuilders.ordinalOf(x.state);
                        configure: {
                            if (n3 != 0) {
                                if (n3 != 1) {
                                    if (n3 == 2) {
                                        break configure;
                                    }
                                    if (n3 != 3) {
                                        if (n3 != 4) {
                                            throw new IllegalStateException("State " + StateNames.describe(x.state) + " is not handled");
                                        }
                                        break configure;
                                    }
                                }
                                if ((ProcessingRequest) x.request == request) {
                                    break ignore;
                                }
                            }
                        }
                        EncoderFactory encoderFactory = recorder.encoderFactory;
                        Executor executor = recorder.executor;
                        Dispatcher dispatcher = recorder.dispatcher;
                        CaptureState session = new CaptureState(encoderFactory, dispatcher, executor);
                        VideoSpec videoSpec = (VideoSpec) Recorder.resolveVideoSpec(recorder.mediaSpec);
                        EncoderProfile profile = recorder.encoderProfile;
                        FutureResult future;
                        // A fresh CaptureState must be at ordinal 0; otherwise the future is a
                        // FailedResult carrying the IllegalStateException, and no session futures
                        // are created.
                        if (StringBuilders.ordinalOf(session.state) != 0) {
                            String message = "configure() shouldn't be called in ".concat(StateNames.describe(session.state));
                            IllegalStateException error = new IllegalStateException(message);
                            future = new FailedResult(error, 1);
                        } else {
                            // The session gets raw state 2 and the request, then its ready,
                            // release and configure futures; the configure callback runs on the
                            // session's own executor.
                            session.state = 2;
                            session.request = request;
                            Logger2.debug("VideoEncoderSession", "Create VideoEncoderSession: " + session);
                            session.readyFuture = FutureAdapters.create(new SessionStart(session, 0));
                            session.releaseFuture = FutureAdapters.create(new SessionStart(session, 1));
                            SurfaceSink sink = (SurfaceSink) extra;
                            ResultFuture configureFuture = FutureAdapters.create(new SessionLaunch(session, request, sink, profile, videoSpec, 0));
                            Futures.addCallback(configureFuture, new SessionCallback(session, 13), (Dispatcher) session.executor);
                            future = Futures.nonCancellationPropagating(configureFuture);
                        }
                        // In both branches the new session replaces the recorder's current one,
                        // and RecorderCallback 3 watches the future on the recorder's dispatcher.
                        recorder.encoderSession = session;
                        Futures.addCallback(future, new RecorderCallback(3, recorderHolder, session), dispatcher);
                        return;
                    }
                }
                Logger2.warn("Recorder",
                        "Ignore the SurfaceRequest " + request + " isServiced: " + request.isServiced() + " VideoEncoderSession: "
                        + recorder.encoderSession + " has been configured with a persistent in-progress recording.");
                return;
            }
            case 7: {
                final Recorder recorder = (Recorder) target;
                final ProcessingRequest activeRequest = recorder.activeRequest;
                // The previous request is cancelled only if it was still unserviced. The new
                // request and sink are then stored and applied with true.
                if (activeRequest != null && !activeRequest.isServiced()) {
                    recorder.activeRequest.cancel();
                }
                recorder.applyRequest(recorder.activeRequest = (ProcessingRequest) input, recorder.sink = (SurfaceSink) extra, true);
                return;
            }
            case 6: {
                // Runs input when the camera is enabled and extra otherwise, so exactly one of the
                // two runs.
                if (((CameraDevice) target).enabled) {
                    ((Runnable) input).run();
                    return;
                }
                ((Runnable) extra).run();
                return;
            }
            case 5: {
                final Map<String, Integer> empty = Collections.EMPTY_MAP;
                final ResultSink resultSink = (ResultSink) extra;
                // Only a RuntimeException completes the sink exceptionally; an Error propagates
                // and leaves the sink uncompleted.
                try {
                    ((CameraDevice) target).processor.process((Frame) input);
                    resultSink.set(null);
                }
                catch (RuntimeException internalObserver) {
                    resultSink.setException(internalObserver);
                }
                return;
            }
            case 4: {
                ((BrowserAuth) target).linkConsumer((CaptureTarget) input, (Map.Entry) extra);
                return;
            }
            case 3: {
                final Map<String, Integer> empty = Collections.EMPTY_MAP;
                final ResultSink resultSink2 = (ResultSink) extra;
                // Same as case 5 but with the CaptureConfig's processor.
                try {
                    ((CaptureConfig) target).processor.process((Frame) input);
                    resultSink2.set(null);
                }
                catch (RuntimeException thisIdentity) {
                    resultSink2.setException(thisIdentity);
                }
                return;
            }
            case 2: {
                // Same choice as case 6, keyed on the CaptureConfig's enabled flag.
                if (((CaptureConfig) target).enabled) {
                    ((Runnable) input).run();
                    return;
                }
                ((Runnable) extra).run();
                return;
            }
            case 1: {
                final MediaInspector mediaInspector = (MediaInspector) target;
                final EmojiLoadCallback emojiLoadCallback = (EmojiLoadCallback) input;
                final ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) extra;
                try {
                    final LoadHandle a2 = FontLookup.find(mediaInspector.context);
                    // A missing font provider is thrown and immediately caught below, so it takes
                    // the same failure path as any error from lookup or load.
                    if (a2 == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    final LoaderImpl loaderImpl = (LoaderImpl) a2.loader;
                    // The executor is stored on the loader under the loader's lock before load
                    // starts.
                    synchronized (loaderImpl.lock) {
                        loaderImpl.executor = threadPoolExecutor;
                    }
                    a2.loader.load(new LoadCallback(emojiLoadCallback, threadPoolExecutor));
                }
                catch (Throwable e) {
                    // Any Throwable is reported through onFailed, and the executor is shut down,
                    // so it accepts no new tasks after a failure.
                    emojiLoadCallback.onFailed(e);
                    threadPoolExecutor.shutdown();
                }
                return;
            }
            case 0: {
                // A non-null previous observer is passed to i first, and then the new
                // ExecutorObserver in extra is passed to f; a null previous skips the first call.
                C_2 liveData = (E_2) ((ObservableHolder) target).liveData;
                ExecutorObserver previous = (ExecutorObserver) input;
                if (previous != null) {
                    liveData.i(previous);
                }
                liveData.f((ExecutorObserver) extra);
                return;
            }
        }
    }
}
