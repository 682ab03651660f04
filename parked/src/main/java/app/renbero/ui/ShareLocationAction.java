/*
 * Holds one of two unrelated jobs behind a single no-argument action, and the same fields change
 * meaning with the constructor used. For kind 0, primary and secondary are the coordinates, text
 * is the message target and context is a Context. For kind 1, primary is a transfer summary,
 * secondary is a coroutine scope, and text and context are two more state holders. Kind 0 sends
 * one message, then either clears its states or sets an error. Kind 1 disposes what two states
 * hold, resets the rest and starts ReleaseResources. A throwable from either path leaves invoke
 * through rethrow$.
 */
package app.renbero.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import app.renbero.RenbeRoApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

// kind 0 sends a geo link; kind 1 releases the open resources and loads the selected transfer
public final class ShareLocationAction implements H6.a_2 {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object text;
    public final Object context;
    /**
     * In kind 0 this holds the note text; in kind 1 it holds the resource that is closed on
     * invoke.
     */
    public final E0.Z_2 inputState;
    /**
     * Holds a Boolean in kind 0 but a CircleKeyCodec in kind 1, so the same holder is read with
     * different types.
     */
    public final E0.Z_2 busyState;
    public final E0.Z_2 selectedState;
    public final E0.Z_2 loadingState;
    public final E0.Z_2 errorState;
    public final RenbeRoApp app;

    public ShareLocationAction(app.renbero.transfer.IncomingTransferSummary incomingTransferSummary, T6.y_2 coroutineScope, E0.Z_2 mutableState, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4, E0.Z_2 mutableState5, E0.Z_2 mutableState6, E0.Z_2 mutableState7, RenbeRoApp renbeRoApp) {
        this.kind = 1;
        this.primary = incomingTransferSummary;
        this.secondary = coroutineScope;
        this.inputState = mutableState;
        this.busyState = mutableState2;
        this.selectedState = mutableState3;
        this.loadingState = mutableState4;
        this.errorState = mutableState5;
        this.text = mutableState6;
        this.context = mutableState7;
        this.app = renbeRoApp;
    }

    public ShareLocationAction(Double d, Double d2, RenbeRoApp renbeRoApp, String str, Context context, E0.Z_2 mutableState, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4, E0.Z_2 mutableState5) {
        this.kind = 0;
        this.primary = d;
        this.secondary = d2;
        this.app = renbeRoApp;
        this.text = str;
        this.context = context;
        this.inputState = mutableState;
        this.busyState = mutableState2;
        this.selectedState = mutableState3;
        this.loadingState = mutableState4;
        this.errorState = mutableState5;
    }

    @Override
    public final Object invoke() {
        s6.x_2 unit = s6.x_2.a;
        try {
            switch (this.kind) {
                case 0:
                    // Each coordinate uses Double's own string form, so 52.5 and 13.4 give
                    // "geo:52.5,13.4".
                    String geoUri = "geo:" + ((Double) this.primary) + "," + ((Double) this.secondary);
                    String note = Q6.l_2.b0((String) this.inputState.getValue()).toString();
                    // A note that is empty after Q6.l_2.b0 is set to null, which selects the
                    // shorter message form.
                    if (!(note.length() > 0)) {
                        note = null;
                    }
                    // With a note, r.q_2.e receives the prefix string, the note, a newline and the
                    // URI; without one, r.q_2.d receives only the prefix and the URI.
                    String message = note != null ? r.q_2.e("\uD83D\uDCCD ", note, "\n", geoUri) : r.q_2.d("\uD83D\uDCCD ", geoUri);
                    // The message goes to the target held in text, and only a true result counts
                    // as sent.
                    if (RenbeRoApp.sendMessage$default(this.app, (String) this.text, message, null, null, null, 60)) {
                        this.busyState.setValue(Boolean.FALSE);
                        this.inputState.setValue("");
                        this.selectedState.setValue("");
                        this.loadingState.setValue("");
                    } else {
                        // On failure only errorState changes, so the note and the other states
                        // keep their values.
                        String string = ((Context) this.context).getString(2131820585);
                        this.errorState.setValue(string);
                    }
                    return unit;
                default:
                    E0.Z_2 mutableState = this.inputState;
                    // The held resource is closed first, and only afterwards is its state set to
                    // null.
                    AutoCloseable closeable = (ClosableResource) mutableState.getValue();
                    if (closeable != null) {
                        if (closeable instanceof AutoCloseable) {
                            closeable.close();
                        } else if (closeable instanceof ExecutorService) {
                            ExecutorService executorService = (ExecutorService) closeable;
                            if (executorService != ForkJoinPool.commonPool()) {
                                boolean terminated = executorService.isTerminated();
                                if (!terminated) {
                                    executorService.shutdown();
                                    int i = 0;
                                    while (!terminated) {
                                        try {
                                            terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                        } catch (InterruptedException interrupted) {
                                            if (i == 0) {
                                                executorService.shutdownNow();
                                                i = 1;
                                            }
                                        }
                                    }
                                    if (i != 0) {
                                        Thread.currentThread().interrupt();
                                    }
                                }
                            }
                        } else if (closeable instanceof TypedArray) {
                            ((TypedArray) closeable).recycle();
                        } else if (closeable instanceof MediaMetadataRetriever) {
                            ((MediaMetadataRetriever) closeable).release();
                        } else {
                            if (!(closeable instanceof MediaDrm)) {
                                throw new IllegalArgumentException();
                            }
                            ((MediaDrm) closeable).release();
                        }
                    }
                    mutableState.setValue(null);
                    E0.Z_2 mutableState2 = this.busyState;
                    // The codec, if present, is closed and the holder is then cleared, in the same
                    // order as the step above.
                    CircleKeyCodec circleKeyCodec = (CircleKeyCodec) mutableState2.getValue();
                    if (circleKeyCodec != null) {
                        circleKeyCodec.close();
                    }
                    mutableState2.setValue(null);
                    E0.Z_2 mutableState3 = this.selectedState;
                    // The summary becomes the selection and loading is set true. The error, the
                    // Boolean in text and the value in context are reset, all before the job is
                    // started.
                    app.renbero.transfer.IncomingTransferSummary incomingTransferSummary = (app.renbero.transfer.IncomingTransferSummary) this.primary;
                    mutableState3.setValue(incomingTransferSummary);
                    Boolean bool = Boolean.TRUE;
                    E0.Z_2 mutableState4 = this.loadingState;
                    mutableState4.setValue(bool);
                    E0.Z_2 mutableState5 = this.errorState;
                    mutableState5.setValue(null);
                    Boolean bool2 = Boolean.FALSE;
                    ((E0.Z_2) this.text).setValue(bool2);
                    ((E0.Z_2) this.context).setValue(null);
                    String fileId = incomingTransferSummary.fileId;
                    // The job receives the file id of the transfer, the app, the summary and the
                    // selection, resource, error and loading holders.
                    T6.A_2.t((T6.y_2) this.secondary, null, new ReleaseResources(fileId, this.app, incomingTransferSummary, mutableState3, mutableState, mutableState5, mutableState4, null), 3);
                    return unit;
            }
        } catch (Throwable undeclared$) {
            // Any throwable from either kind, errors included, reaches the caller through rethrow$
            // as the same object.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows checked exceptions from close() without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is inferred at the call site, so the cast is not checked at run time and the original
        // object is thrown with its own type and stack trace. The return type only lets the caller
        // write throw.
        throw (T) thrown;
    }
}
