/*
 * Bundles four click actions, and the constructor used fixes kind. Kind 0 validates a password and
 * launches PasswordSubmitJob, kind 1 tidies a name and handle and launches ProfileSetupJob, and
 * kind 2 launches RegistrationJob for a registered handle. Kind 3 stops an active video recording
 * or starts a new one. The generic fields hold different things per kind, so each branch casts
 * them back to what its constructor stored. Each job starts through T6.A_2.t on the captured
 * scope, and the state objects are passed on to those jobs and to RecordingListener.
 */
package app.renbero.ui;

import O5.U6_2;
import O5.V6_2;

import P5.B5_2;

import account.AccountSession;
import account.AccountStep;
import account.RegistrationResult;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

// Selector: kind
public final class UiActionLambda implements H6.a_2 {

    /**
     * Set only by the constructors, as 1, 3, 0 and 2 in their declared order.
     */
    public final int kind;
    /**
     * Holds the m2.i host for kind 1, the AccountStep for kind 0 and a Context for kinds 2 and 3.
     */
    public final Object context;
    public final T6.y_2 scope;
    public final E0.Z_2 primaryState;
    public final E0.Z_2 inputState;
    public final E0.Z_2 errorState;
    public final E0.Z_2 secondaryState;
    public final E0.Z_2 thirdState;
    public final E0.Z_2 fourthState;
    public final E0.Z_2 fifthState;
    /**
     * Holds an application Context for kind 1, the completion callback for kind 3, a state for
     * kind 0 and the RenbeRoApp for kind 2.
     */
    public final Object application;
    /**
     * Holds the AccountSession for kinds 0, 1 and 2 and the VideoCircleProcessor for kind 3.
     */
    public final Object sessionState;

    public UiActionLambda(
            T6.y_2 scope,
            E0.Z_2 primaryState,
            E0.Z_2 inputState,
            E0.Z_2 errorState,
            AccountSession sessionState,
            m2.i host,
            Context appContext,
            E0.Z_2 secondaryState,
            E0.Z_2 thirdState,
            E0.Z_2 fourthState,
            E0.Z_2 fifthState
    ) {
        this.kind = 1;
        this.scope = scope;
        this.primaryState = primaryState;
        this.inputState = inputState;
        this.errorState = errorState;
        this.sessionState = sessionState;
        this.context = host;
        this.application = appContext;
        this.secondaryState = secondaryState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.fifthState = fifthState;
    }

    /**
     * For kind 3, primaryState holds the active recording, secondaryState the discard flag,
     * thirdState the video capture and fourthState the processing flag. The duration state goes
     * into fifthState.
     */
    public UiActionLambda(
            Context context,
            E0.Z_2 primaryState,
            E0.Z_2 inputState,
            E0.Z_2 errorState,
            E0.Z_2 secondaryState,
            E0.Z_2 thirdState,
            T6.y_2 scope,
            E0.g0_2 durationState,
            E0.Z_2 fourthState,
            H6.c_2 onFinished,
            VideoCircleProcessor processor
    ) {
        this.kind = 3;
        this.context = context;
        this.primaryState = primaryState;
        this.inputState = inputState;
        this.errorState = errorState;
        this.secondaryState = secondaryState;
        this.thirdState = thirdState;
        this.scope = scope;
        this.fifthState = durationState;
        this.fourthState = fourthState;
        this.application = onFinished;
        this.sessionState = processor;
    }

    public UiActionLambda(
            AccountStep step,
            T6.y_2 scope,
            E0.Z_2 primaryState,
            E0.Z_2 inputState,
            E0.Z_2 errorState,
            AccountSession sessionState,
            E0.Z_2 secondaryState,
            E0.Z_2 thirdState,
            E0.Z_2 fourthState,
            E0.Z_2 fifthState,
            E0.Z_2 applicationState
    ) {
        this.kind = 0;
        this.context = step;
        this.scope = scope;
        this.primaryState = primaryState;
        this.inputState = inputState;
        this.errorState = errorState;
        this.sessionState = sessionState;
        this.secondaryState = secondaryState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.fifthState = fifthState;
        this.application = applicationState;
    }

    /**
     * Parameters come in a different order from the fields: errorState2 goes to secondaryState,
     * and flagState, xState and loadingState go to thirdState, fourthState and fifthState.
     */
    public UiActionLambda(
            E0.Z_2 primaryState,
            E0.Z_2 inputState,
            E0.Z_2 errorState,
            E0.Z_2 errorState2,
            E0.Z_2 flagState,
            E0.Z_2 xState,
            E0.Z_2 loadingState,
            T6.y_2 scope,
            Context context,
            RenbeRoApp application,
            AccountSession accountApi
    ) {
        this.kind = 2;
        this.scope = scope;
        this.primaryState = primaryState;
        this.inputState = inputState;
        this.errorState = errorState;
        this.secondaryState = errorState2;
        this.context = context;
        this.application = application;
        this.sessionState = accountApi;
        this.thirdState = flagState;
        this.fourthState = xState;
        this.fifthState = loadingState;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: {
                AccountSession sessionActions = (AccountSession) sessionState;
                // The action ends when readEnabled reports primaryState, which is the same state
                // this branch sets to TRUE just before launching the job.
                if (AccountScreenKt.readEnabled(primaryState)) break;
                int passwordLength = ((String) inputState.getValue()).length();
                AccountStep step = (AccountStep) context;
                String message2 = null;
                // An empty password always fails, while the 8-character minimum applies only when
                // step.create is set, so a 5-character password passes when step.create is false
                // and fails when it is true.
                if (passwordLength <= 0) {
                    message2 = "Введите пароль аккаунта.";
                } else if (step.create && passwordLength < 8) {
                    message2 = "Пароль должен быть не короче 8 символов.";
                }
                // Only a null message launches the job; otherwise the message goes to errorState
                // and the loading state is left unchanged.
                if (message2 == null) {
                    E0.Z_2 loading = primaryState;
                    E0.Z_2 message = errorState;
                    loading.setValue(Boolean.TRUE);
                    E0.Z_2 mutableState = (E0.Z_2) this.application;
                    E0.Z_2 status = secondaryState;
                    E0.Z_2 profileName = thirdState;
                    E0.Z_2 visibilityState = fourthState;
                    E0.Z_2 input = inputState;
                    E0.Z_2 activityState = fifthState;
                    AccountSession sessionActions2 = sessionActions;
                    // The job receives the session and step together with every shared state,
                    // including the loading and message states.
                    PasswordSubmitJob loginFlow = new PasswordSubmitJob(sessionActions2, step, input, status, profileName, visibilityState, activityState, mutableState, message, loading, null);
                    T6.A_2.t(scope, null, loginFlow, 3);
                } else {
                    errorState.setValue(message2);
                }
                break;
            }
            case 1: {
                AccountSession profileApi = (AccountSession) sessionState;
                m2.i host = (m2.i) context;
                String name = Q6.l_2.b0((String) primaryState.getValue()).toString();
                // Runs of whitespace in the handle are joined with single spaces below. The -1
                // limit keeps a trailing empty piece, so "a", two spaces, "b" becomes "a b", while
                // a trailing run survives as one trailing space.
                String handle = Q6.l_2.b0((String) inputState.getValue()).toString();
                // collapse every run of whitespace inside the handle into a single space
                handle = String.join(" ", Pattern.compile("\\s+").split(handle, -1));
                // Both strings must be non-empty and the errorState check must be false.
                // errorState is then set to TRUE and also handed to the job as its last state.
                if (name.length() == 0 || handle.length() == 0 || AccountScreenKt.readEnabled(errorState)) break;
                errorState.setValue(Boolean.TRUE);
                Context appContext = (Context) this.application;
                ProfileSetupJob setup = new ProfileSetupJob(profileApi, name, handle, host, appContext, secondaryState, thirdState, fourthState, fifthState, errorState, null);
                T6.A_2.t(scope, null, setup, 3);
                break;
            }
            case 2: {
                // primaryState is cleared before the handle check, so it ends FALSE even when
                // nothing is launched.
                primaryState.setValue(Boolean.FALSE);
                // inputState must hold a RegistrationResult; a null handle ends the action here.
                RegistrationResult registrationResult = (RegistrationResult) inputState.getValue();
                String handle = registrationResult.handle;
                if (handle == null) {
                    break;
                }
                // The flag is raised before the job starts, and the same errorState is handed to
                // the job.
                AccountScreenKt.writeFlag(errorState, true);
                Context appContext = (Context) this.context;
                RenbeRoApp app = (RenbeRoApp) application;
                AccountSession listener = (AccountSession) sessionState;
                RegistrationJob task = new RegistrationJob(handle, secondaryState, appContext, app, listener, thirdState, fourthState, fifthState, errorState, null);
                T6.A_2.t(scope, null, task, 3);
                break;
            }
            default: {
                Context context = (Context) this.context;
                T6.y_2 scope = this.scope;
                E0.g0_2 durationState = (E0.g0_2) fifthState;
                H6.c_2 onFinished = (H6.c_2) application;
                VideoCircleProcessor processor = (VideoCircleProcessor) sessionState;
                // A non-null recording in primaryState makes this call a stop: closing it ends the
                // branch, and RecordingListener clears the state once recording finishes.
                P.F_2 recording = (P.F_2) primaryState.getValue();
                if (recording != null) {
                    recording.close();
                    break;
                }
                // Both permission checks must return 0. If either does not, inputState is set
                // FALSE, a localized message goes to errorState and nothing is recorded.
                boolean cameraGranted = U6_2.a(context, "android.permission.CAMERA") == 0;
                boolean audioGranted = U6_2.a(context, "android.permission.RECORD_AUDIO") == 0;
                if (!cameraGranted || !audioGranted) {
                    inputState.setValue(Boolean.FALSE);
                    errorState.setValue(context.getString(R.string.permission_camera_mic_required));
                    break;
                }
                // The discard flag is reset so the listener keeps the new recording's file.
                secondaryState.setValue(Boolean.FALSE);
                // Recordings live under the no-backup files directory, and mkdirs creates the
                // folder on first use.
                File baseDir = context.getNoBackupFilesDir();
                File circlesDir = new File(baseDir, "ephemeral-circles");
                circlesDir.mkdirs();
                // listFiles returns null when the path is not a readable directory, and cleanup is
                // then skipped.
                File[] files = circlesDir.listFiles();
                if (files != null) {
                    // drop leftovers of earlier recordings
                    ArrayList<File> staleFiles = new ArrayList<File>();
                    // Matching names are collected first and deleted in a second pass; files with
                    // other names are left alone.
                    for (File file2 : files) {
                        if (Q6.s_2.q(file2.getName(), "raw-circle-", false) || Q6.s_2.q(file2.getName(), "normalizing-", false)) {
                            staleFiles.add(file2);
                        }
                    }
                    for (File staleFile : staleFiles) {
                        staleFile.delete();
                    }
                }
                // A random UUID makes each name unique, and the raw-circle- prefix lets the next
                // start find and delete the file.
                String fileName = "raw-circle-" + UUID.randomUUID() + ".mp4";
                File tempFile = new File(circlesDir, fileName);
                P.P_2 videoCapture = (P.P_2) thirdState.getValue();
                // Without a video capture in thirdState nothing is started and primaryState stays
                // null.
                if (videoCapture != null) {
                    P.D_2 recorder = (P.D_2) videoCapture.I();
                    P.m_2 outputOptions = new P.m_2(new P.d_2(0L, 0L, tempFile));
                    Context appContext = O5.F_2.a(context);
                    // Audio is always requested, so a -1 result on the application context throws
                    // SecurityException before anything is queued.
                    if (V6_2.a(appContext, "android.permission.RECORD_AUDIO") == -1) {
                        throw new SecurityException("Attempted to enable audio for recording but application does not have RECORD_AUDIO permission granted.");
                    }
                    B5_2.e("The Recorder this recording is associated to doesn't support audio.",
                            ((P.e_2) P.D_2.l(recorder.B)).b.e != 0);
                    Executor mainExecutor = U6_2.b(context);
                    // The listener shares primaryState, secondaryState, errorState, fourthState
                    // and the duration state with this branch, and its events run on the main
                    // executor.
                    RecordingListener listener = new RecordingListener(tempFile, context, scope, durationState, primaryState, secondaryState, errorState, fourthState, onFinished, processor);
                    B5_2.d(mainExecutor, "Listener Executor can't be null.");
                    P.h_2 existingRecord;
                    long recordingId;
                    IOException startError;
                    int errorCode;
                    // reserve a recording id and queue the recording under the recorder's lock
                    synchronized (recorder.g_2) {
                        // Each call takes the next id and stores it back, so n at 4 gives this
                        // recording id 5 and leaves n at 5.
                        recordingId = recorder.n + 1L;
                        recorder.n = recordingId;
                        existingRecord = null;
                        // Ordinals 0, 3, 6, 7 and 8 queue a new pending record. Ordinals 1 and 2
                        // take recorder.m, and 4 and 5 take recorder.l, as the existing record.
                        // Any other ordinal sets nothing.
                        switch (recorder.i_2.ordinal()) {
                            case 0:
                            case 3:
                            case 6:
                            case 7:
                            case 8: {
                                if (recorder.i_2 == P.C_2.IDLING) {
                                    B5_2.e("Expected recorder to be idle but a recording is either pending or in progress.",
                                            recorder.l == null && recorder.m == null);
                                }
                                // errorCode is 5 on entry and drops to 0 only after the pending
                                // record is stored, so it stays 5 when an IOException ends the
                                // try.
                                errorCode = 5;
                                try {
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    P.h_2 pendingRecord = new P.h_2(outputOptions, mainExecutor, listener, recordingId);
                                    pendingRecord.d(appContext);
                                    recorder.m = pendingRecord;
                                    P.C_2 previousState = recorder.i_2;
                                    // Each path moves the recorder to PENDING_RECORDING. From
                                    // IDLING or ERROR a task is also queued on recorder.d, with
                                    // argument 0 or 1 respectively.
                                    if (previousState == P.C_2.IDLING) {
                                        recorder.B(P.C_2.PENDING_RECORDING);
                                        recorder.d.execute(new P.q_2(recorder, 0));
                                    } else if (previousState == P.C_2.ERROR) {
                                        recorder.B(P.C_2.PENDING_RECORDING);
                                        recorder.d.execute(new P.q_2(recorder, 1));
                                    } else {
                                        recorder.B(P.C_2.PENDING_RECORDING);
                                    }
                                    startError = null;
                                    errorCode = 0;
                                } catch (IOException startFailure) {
                                    startError = startFailure;
                                }
                                break;
                            }
                            case 1:
                            case 2: {
                                existingRecord = recorder.m;
                                Objects.requireNonNull(existingRecord);
                                startError = null;
                                errorCode = 0;
                                break;
                            }
                            case 4:
                            case 5:
                                existingRecord = recorder.l;
                                startError = null;
                                errorCode = 0;
                                break;
                            default:
                                startError = null;
                                errorCode = 0;
                                break;
                        }
                    }
                    // The check runs after the lock is released. A record taken by ordinals 1 or 2
                    // always throws here, while ordinals 4 and 5 throw only when recorder.l is
                    // non-null.
                    if (existingRecord != null) {
                        throw new IllegalStateException("A recording is already in progress. Previous recordings must be stopped before a new recording can be started.");
                    }
                    P.F_2 activeRecording;
                    // On a start error, recorder.j receives a fresh record and the error code, and
                    // the returned handle is built with true as its last argument; otherwise that
                    // argument is false.
                    if (errorCode != 0) {
                        Q5.o_2.b("Recorder", "Recording was started when the Recorder had encountered error " + startError);
                        recorder.j(new P.h_2(outputOptions, mainExecutor, listener, recordingId), errorCode);
                        activeRecording = new P.F_2(recorder, recordingId, outputOptions, true);
                    } else {
                        activeRecording = new P.F_2(recorder, recordingId, outputOptions, false);
                    }
                    // Storing the handle makes the next invoke take the stop path above.
                    primaryState.setValue(activeRecording);
                }
                break;
            }
        }
        return s6.x_2.a;
    }
}
