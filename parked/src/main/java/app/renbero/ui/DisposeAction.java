/*
 * Bundles one of eleven teardown actions behind a single dispose() method. The kind chosen at
 * construction selects which cleanup runs, and param1 and param2 carry the two objects that
 * cleanup needs. Those objects are cast back to their concrete types only when dispose() runs.
 * Kinds 0 to 9 have their own cases, and every other kind falls to the default branch. Nothing
 * checks that the stored objects match the kind, so a mismatched pair fails with a
 * ClassCastException at dispose time, not at construction.
 */
package app.renbero.ui;

import android.content.Context;
import android.view.View;

import app.renbero.RenbeRoApp;
import core.ConfigWatcher;
import core.MemoryWatcher;
import devices.DeviceEditor;
import devices.DeviceListener;
import devices.DeviceSnapshot;
import app.renbero.internal.ResultUtils;
import media.ActiveRecording;
import observe.Listener;
import observe.ListenerHolder;
import observe.Observer;
import observe.ObserverRegistry;
import registry.SubscriptionRegistry;
import runtime.Disposable;
import runtime.DisposableHost;
import app.renbero.trust.MutableState;
import platform.AttachedViewCounter;
import view.ViewHelper;
import view.ViewTagHolder;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;

import java.io.File;
import java.lang.reflect.Field;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public final class DisposeAction implements Disposable {
    /**
     * Selects the branch in dispose(); any value outside 0 to 9 takes the default branch, which
     * reads param1 as a state holding a device snapshot.
     */
    public final int kind;
    public final Object param1;
    public final Object param2;

    /**
     * General constructor; the caller must pair the kind with objects of the types its branch
     * casts to, for example kind 0 expects a VideoTrack and then a SurfaceViewRenderer.
     */
    public DisposeAction(int i, Object obj, Object obj2) {
        this.kind = i;
        this.param1 = obj;
        this.param2 = obj2;
    }

    /**
     * Fixes kind 1, so dispose() unbinds everything from the camera provider held by the future
     * and then closes the scanner.
     */
    public DisposeAction(DisposableHost disposableHost, BarcodeScanner barcodeScanner, ListenableFuture listenableFuture) {
        this.kind = 1;
        this.param1 = barcodeScanner;
        this.param2 = listenableFuture;
    }

    @Override // runtime.Disposable
    public final void dispose() {
        // The locals are swapped relative to the fields: obj holds param2 and obj2 holds param1,
        // so each case reads its first constructor argument from obj2.
        Object obj = this.param2;
        Object obj2 = this.param1;
        switch (this.kind) {
            case 0:
                VideoTrack videoTrack = (VideoTrack) obj2;
                SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer) obj;
                // The renderer is detached from the track before it is released, so the track is
                // no longer feeding a renderer that is being torn down.
                videoTrack.removeSink(surfaceViewRenderer);
                surfaceViewRenderer.release();
                return;
            case 1:
                // get() blocks until the provider future completes; any failure from the future or
                // from unbindAll is only logged, so the scanner below is still closed.
                try {
                    ((ProcessCameraProvider) ((ListenableFuture) obj).get()).unbindAll();
                } catch (Throwable th) {
                    ResultUtils.logFailure(th);
                }
                ((BarcodeScanner) obj2).close();
                return;
            case 2:
                File file = (File) obj2;
                // A null file means nothing was cached, so this branch then does nothing.
                if (file != null) {
                    ((RenbeRoApp) obj).getCacheManager().delete(file);
                    return;
                }
                return;
            case 3:
                MutableState mutableState = (MutableState) obj2;
                // The recording is read twice: first to set the second state to true when a
                // recording exists, then again to close it; with no recording, neither happens.
                if (((ActiveRecording) mutableState.getValue()) != null) {
                    ((MutableState) obj).setValue(Boolean.TRUE);
                }
                ActiveRecording activeRecording = (ActiveRecording) mutableState.getValue();
                if (activeRecording != null) {
                    activeRecording.close();
                    return;
                }
                return;
            case 4:
                ((ObserverRegistry) obj2).observers.remove((Observer) obj);
                return;
            case 5:
                ((ListenerHolder) obj2).listeners.remove((Listener) obj);
                return;
            case 6:
                AttachedViewCounter attachedViewCounter = (AttachedViewCounter) obj2;
                // Reference count: each dispose decrements it, and only when it reaches zero are
                // both view tags cleared and the attach listener removed. Example: with a count of
                // 2, the first dispose leaves 1 and touches nothing on the view; the second brings
                // it to 0 and cleans up.
                int i = attachedViewCounter.count - 1;
                attachedViewCounter.count = i;
                if (i == 0) {
                    Field field = ViewTagHolder.tagField;
                    View view = (View) obj;
                    ViewHelper.setTag(view, null);
                    ViewTagHolder.setTag(view, null);
                    view.removeOnAttachStateChangeListener(attachedViewCounter.listener);
                    return;
                }
                return;
            case 7:
                ((SubscriptionRegistry) obj2).subscriptions.remove(obj);
                return;
            case 8:
                ((Context) obj2).getApplicationContext().unregisterComponentCallbacks((MemoryWatcher) obj);
                return;
            case 9:
                ((Context) obj2).getApplicationContext().unregisterComponentCallbacks((ConfigWatcher) obj);
                return;
            default:
                // Default branch: hands an editor over the current snapshot to the listener if
                // there is one, then clears the state, so a later dispose finds null and does
                // nothing.
                MutableState mutableState2 = (MutableState) obj2;
                DeviceSnapshot deviceSnapshot = (DeviceSnapshot) mutableState2.getValue();
                if (deviceSnapshot != null) {
                    DeviceEditor deviceEditor = new DeviceEditor(deviceSnapshot);
                    DeviceListener deviceListener = (DeviceListener) obj;
                    if (deviceListener != null) {
                        deviceListener.onChanged(deviceEditor);
                    }
                    mutableState2.setValue(null);
                    return;
                }
                return;
        }
    }
}
