/*
 * Runs one of two deferred jobs, fixed by the constructor that was used. Case 0 schedules camera
 * binding for when a camera provider future completes. Case 1 turns a captured frame into scanner
 * input and feeds it to a barcode scanner. The seven argument slots are untyped, and each branch
 * casts them back to the types its constructor took. In the analysis branch a shared busy flag
 * lets only one frame be scanned at a time, and the completer is finished either with null or with
 * a detached error.
 */
package app.renbero.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.common.InputImage;

import compat.PermissionHelper;

import app.browser.LambdaDispatcher;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BarcodeAnalysisTask implements Runnable {
    /**
     * Set to 0 by the camera-binding constructor and to 1 by the analysis constructor; the switch
     * sends any value other than 0 to the analysis branch.
     */
    public final int caseIndex;
    /**
     * What each untyped slot holds depends on the constructor. For example, second is the Context
     * whose main executor is used in case 0, but the source ImageProxy in case 1.
     */
    public final Object first;
    public final Object second;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;
    public final Object seventh;
    public final Object third;

    /**
     * The provider future to wait on, the Context for the main executor, the preview host, the
     * lifecycle owner, the two callbacks and the application Context, all later handed to a
     * CameraBinder.
     */
    public BarcodeAnalysisTask(future.PendingFuture providerFuture, Context context, preview.CameraPreviewHost previewHost, androidx.lifecycle.u_2 lifecycleOwner, functions.Function1 firstCallback, functions.Function1 secondCallback, Context appContext) {
        caseIndex = 0;
        this.first = providerFuture;
        this.second = context;
        fourth = previewHost;
        fifth = lifecycleOwner;
        sixth = firstCallback;
        seventh = secondCallback;
        this.third = appContext;
    }

    /**
     * The analysis use case, the source frame, its sensor-to-buffer matrix, the proxy to deliver,
     * a crop rectangle, the transform parameters that carry the analyzer, and the completer to
     * finish.
     */
    public BarcodeAnalysisTask(imaging.AnalysisUseCase useCase, imaging.ImageProxy imageProxy, Matrix sensorToBufferTransformMatrix, imaging.ImageProxy outputProxy, Rect cropRect, transform.TransformParams params, completion.Completer completer) {
        caseIndex = 1;
        this.first = useCase;
        this.second = imageProxy;
        this.third = sensorToBufferTransformMatrix;
        fourth = outputProxy;
        fifth = cropRect;
        sixth = params;
        seventh = completer;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0: {
                preview.CameraPreviewHost previewHost = (preview.CameraPreviewHost) fourth;
                functions.Function1 secondCallback = (functions.Function1) seventh;
                Context appContext = (Context) this.third;
                future.PendingFuture providerFuture = (future.PendingFuture) this.first;
                androidx.lifecycle.u_2 lifecycleOwner = (androidx.lifecycle.u_2) fifth;
                functions.Function1 firstCallback = (functions.Function1) sixth;
                // The binder is registered as a listener on the provider future and runs on the
                // main executor of the given Context, so binding only happens after the future
                // completes.
                binding.CameraBinder cameraBinder = new binding.CameraBinder(previewHost, providerFuture, lifecycleOwner, firstCallback, secondCallback, appContext, 2);
                providerFuture.addListener(PermissionHelper.mainExecutor((Context) this.second), cameraBinder);
                return;
            }
            default: {
                imaging.AnalysisUseCase useCase = (imaging.AnalysisUseCase) this.first;
                imaging.ImageProxy imageProxy = (imaging.ImageProxy) this.second;
                Matrix sensorToBufferTransformMatrix = (Matrix) this.third;
                imaging.ImageProxy outputProxy = (imaging.ImageProxy) fourth;
                Rect cropRect = (Rect) fifth;
                transform.TransformParams params = (transform.TransformParams) sixth;
                completion.Completer completer = (completion.Completer) seventh;
                // A detached use case gets no frame; instead the completer fails with an
                // OperationException.
                if (useCase.attached) {
                    capture.TagBundle tagBundle = imageProxy.getImageInfo().getTagBundle();
                    long timestamp = imageProxy.getImageInfo().getTimestamp();
                    // When rotationApplied is set the reported rotation is 0; otherwise
                    // relativeRotation passes through unchanged, so 270 stays 270.
                    int rotation = useCase.rotationApplied ? 0 : useCase.relativeRotation;
                    imaging.ImageInfo imageInfo = new imaging.ImageInfo(tagBundle, timestamp, rotation, sensorToBufferTransformMatrix);
                    // The output proxy is wrapped so that its image info carries the source tag
                    // bundle and timestamp together with the rotation and matrix chosen here.
                    imaging.SettableImageProxy settableProxy = new imaging.SettableImageProxy(outputProxy, null, imageInfo);
                    if (!cropRect.isEmpty()) {
                        Rect clippedRect = new Rect(cropRect);
                        if (!clippedRect.intersect(0, 0, settableProxy.width, settableProxy.height)) {
                            clippedRect.setEmpty();
                        }
                        synchronized (settableProxy.lock) {}
                    }
                    capture.BarcodeAnalyzerState analyzerState = (capture.BarcodeAnalyzerState) params.analyzer;
                    analyzerState.getClass();
                    Image image = settableProxy.delegate.getImage();
                    AtomicBoolean busy;
                    // Only one frame is processed at a time; frames arriving while busy are closed.
                    if (image != null && (busy = (AtomicBoolean) analyzerState.busy).compareAndSet(false, true)) {
                        // The scanner gets the media image along with the rotation taken from the
                        // wrapped proxy's image info, which is the value chosen above.
                        InputImage inputImage = InputImage.fromMediaImage(image, settableProxy.imageInfo.getRotationDegrees());
                        tasks.Task task = ((BarcodeScanner) analyzerState.scanner).process(inputImage);
                        functions.Function1 onResult = (functions.Function1) analyzerState.onResult;
                        LambdaDispatcher lambdaDispatcher = new LambdaDispatcher(onResult, 13);
                        capture.ListenerAdapter listenerAdapter = new capture.ListenerAdapter(lambdaDispatcher, 10);
                        tasks.TaskImpl taskImpl = (tasks.TaskImpl) task;
                        taskImpl.getClass();
                        // Results reach onResult on the main thread through the dispatcher and the
                        // adapter. The complete listener is given the busy flag and the proxy, and
                        // it fires when the task ends, whether it succeeded or failed.
                        taskImpl.addOnSuccessListener(tasks.TaskExecutors.MAIN_THREAD, listenerAdapter);
                        taskImpl.addOnCompleteListener(new listeners.CompleteCallback(5, busy, settableProxy));
                    } else {
                        // A frame with no media image, or one that arrives while the flag is set,
                        // is closed at once.
                        settableProxy.close();
                    }
                    // The completer is finished as soon as the frame has been handed off or
                    // dropped, not when scanning ends.
                    completer.set(null);
                } else {
                    completer.setException(new errors.OperationException("ImageAnalysis is detached"));
                }
                return;
            }
        }
    }
}
