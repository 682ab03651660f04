/*
 * Runs one pass of the direct-message attachment flow as a coroutine body that finishes without
 * suspending. When the busy state is false, it first handles any outstanding permission list. Only
 * when there is none does it act on the pending presentation by its ordinal. Ordinal 0 starts a
 * camera capture into a cache file and ordinal 2 opens the contact launcher. Ordinals 1 and 3 just
 * raise the location or poll flag. Each request is cleared from its state before it is acted on. A
 * launch failure becomes a formatted message in the error state.
 */
package app.renbero.ui.screens;

import app.renbero.internal.ResultUtils;
import app.renbero.trust.MutableState;

import kotlin.NoWhenBranchMatchedException;

import kotlinx.coroutines.CoroutineScope;

import app.renbero.dialog.DialogHostState;

import kotlin.jvm.functions.Function2;

import core.ResultUnwrapper;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public final class PendingAttachmentCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Assigned by create from the first argument, which invoke casts to a CoroutineScope.
     */
    public Object scope;
    public final MutableState<Boolean> $isBusy$delegate;
    public final MutableState<List<String>> $pendingPermissions$delegate;
    public final DialogHostState $permissionLauncher;
    public final Context $context;
    public final MutableState<String> $errorText$delegate;
    public final MutableState<PendingDmAttachmentPresentation> $pendingDmAttachmentPresentation$delegate;
    public final DialogHostState $cameraLauncher;
    public final MutableState<File> $cameraFile$delegate;
    public final MutableState<Boolean> $locationRequested$delegate;
    public final DialogHostState $contactLauncher;
    public final MutableState<Boolean> $pollRequested$delegate;

    public PendingAttachmentCoroutine(MutableState<Boolean> mutableState, MutableState<List<String>> mutableState2, DialogHostState dialogHostState, Context context, MutableState<String> mutableState3, MutableState<PendingDmAttachmentPresentation> mutableState4, DialogHostState dialogHostState2, MutableState<File> mutableState5, MutableState<Boolean> mutableState6, DialogHostState dialogHostState3, MutableState<Boolean> mutableState7, Continuation continuation) {
        // Arity 2 matches the (scope, continuation) pair that Function2 receives.
        super(2, continuation);
        this.$isBusy$delegate = mutableState;
        this.$pendingPermissions$delegate = mutableState2;
        this.$permissionLauncher = dialogHostState;
        this.$context = context;
        this.$errorText$delegate = mutableState3;
        this.$pendingDmAttachmentPresentation$delegate = mutableState4;
        this.$cameraLauncher = dialogHostState2;
        this.$cameraFile$delegate = mutableState5;
        this.$locationRequested$delegate = mutableState6;
        this.$contactLauncher = dialogHostState3;
        this.$pollRequested$delegate = mutableState7;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each run gets a fresh instance that shares the same captured states but has its own
        // scope and continuation.
        PendingAttachmentCoroutine pendingAttachmentCoroutine = new PendingAttachmentCoroutine(this.$isBusy$delegate, this.$pendingPermissions$delegate, this.$permissionLauncher, this.$context, this.$errorText$delegate, this.$pendingDmAttachmentPresentation$delegate, this.$cameraLauncher, this.$cameraFile$delegate, this.$locationRequested$delegate, this.$contactLauncher, this.$pollRequested$delegate, continuation);
        pendingAttachmentCoroutine.scope = obj;
        return pendingAttachmentCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Starts the body with Unit as the resumed result.
        return ((PendingAttachmentCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        MutableState<File> cameraFile = this.$cameraFile$delegate;
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        boolean busy = this.$isBusy$delegate.getValue();
        Unit unit = Unit.INSTANCE;
        // While busy, nothing is read or cleared, so the pending permissions and presentation stay
        // set for a later pass.
        if (!busy) {
            MutableState<List<String>> pendingPermissions = this.$pendingPermissions$delegate;
            Collection<String> permissions = pendingPermissions.getValue();
            Context context = this.$context;
            MutableState<String> errorText = this.$errorText$delegate;
            // Both null and an empty list mean nothing is outstanding. When permissions and a
            // presentation are both pending, this pass handles only the permissions and leaves the
            // presentation for a later pass.
            if (permissions != null && !permissions.isEmpty()) {
                // Outstanding runtime permissions are requested before any attachment flow starts.
                pendingPermissions.setValue(null);
                Object outcome;
                try {
                    // The list was cleared just above, so a failed launch is not retried on the
                    // next pass. Two pending permissions, for example, become a String[2].
                    this.$permissionLauncher.launch(permissions.toArray(new String[0]));
                    outcome = unit;
                } catch (Throwable e) {
                    outcome = ResultUtils.createFailure(e);
                }
                Throwable failure = ResultUnwrapper.exceptionOrNull(outcome);
                if (failure != null) {
                    String message = failure.getMessage();
                    // When the exception has no message, a fallback string resource is used before
                    // it is formatted into the error template.
                    if (message == null) {
                        message = context.getString(2131821181);
                    }
                    errorText.setValue(context.getString(2131821175, message));
                }
            } else {
                MutableState<PendingDmAttachmentPresentation> presentationState = this.$pendingDmAttachmentPresentation$delegate;
                PendingDmAttachmentPresentation presentation = presentationState.getValue();
                // A null presentation means there is no attachment request and the pass ends.
                if (presentation != null) {
                    int ordinal = presentation.ordinal();
                    if (ordinal == 0) {
                        // Capture into a fresh cache file that the camera app receives through the FileProvider.
                        presentationState.setValue(null);
                        Object outcome;
                        try {
                            File directory = new File(context.getCacheDir(), "external-share");
                            // The result of mkdirs is not checked; if the directory is still
                            // missing, createNewFile throws and the catch below reports it.
                            directory.mkdirs();
                            // A random UUID gives every capture a distinct name of the form
                            // camera-<uuid>.jpg, so earlier captures are not overwritten.
                            File photo = new File(directory, "camera-" + UUID.randomUUID() + ".jpg");
                            photo.createNewFile();
                            // FileProvider needs the authority to match a provider declared for
                            // this package, here the package name plus ".fileprovider".
                            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo);
                            // The file is recorded before the camera launches so the capture
                            // result can be tied to it.
                            cameraFile.setValue(photo);
                            this.$cameraLauncher.launch(uri);
                            outcome = unit;
                        } catch (Throwable e) {
                            outcome = ResultUtils.createFailure(e);
                        }
                        Throwable failure = ResultUnwrapper.exceptionOrNull(outcome);
                        if (failure != null) {
                            // On failure, the file recorded in cameraFile is deleted and the state
                            // cleared, so no empty capture file is left behind.
                            File pendingFile = cameraFile.getValue();
                            if (pendingFile != null) {
                                pendingFile.delete();
                            }
                            cameraFile.setValue(null);
                            String message = failure.getMessage();
                            if (message == null) {
                                message = context.getString(2131821181);
                            }
                            errorText.setValue(context.getString(2131821175, message));
                        }
                    } else if (ordinal == 1) {
                        presentationState.setValue(null);
                        // Only raises a flag for other code to act on, and returns at once with no
                        // launch and no error handling.
                        this.$locationRequested$delegate.setValue(Boolean.TRUE);
                        return unit;
                    } else if (ordinal == 2) {
                        presentationState.setValue(null);
                        Object outcome;
                        try {
                            // The contact launcher takes no input, so null is passed.
                            this.$contactLauncher.launch(null);
                            outcome = unit;
                        } catch (Throwable e) {
                            outcome = ResultUtils.createFailure(e);
                        }
                        Throwable failure = ResultUnwrapper.exceptionOrNull(outcome);
                        if (failure != null) {
                            String message = failure.getMessage();
                            if (message == null) {
                                message = context.getString(2131821181);
                            }
                            errorText.setValue(context.getString(2131821175, message));
                        }
                    } else if (ordinal == 3) {
                        presentationState.setValue(null);
                        this.$pollRequested$delegate.setValue(Boolean.TRUE);
                        return unit;
                    } else {
                        // Any ordinal beyond 3 lands here, so each new presentation constant needs
                        // its own branch.
                        throw new NoWhenBranchMatchedException();
                    }
                }
            }
        }
        // Every path returns Unit without suspending, so a single invocation completes the whole
        // pass.
        return unit;
    }
}
