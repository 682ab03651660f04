/*
 * Reacts to recording events for one output file. Status events overwrite a duration state and
 * close the recording once the duration reaches a limit. The final event either discards the file,
 * hands a non-empty successful file to a background processing job, or deletes it and shows an
 * error.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.R;

import java.io.File;

public final class RecordingListener implements g2.a_2 {
    public final File $outputFile;
    public final Context $context;
    public final T6.y_2 $scope;
    public final E0.g0_2 $recordingDuration$delegate;
    public final E0.Z_2 $videoRecording$delegate;
    public final E0.Z_2 $discardRecording$delegate;
    public final E0.Z_2 $recordingError$delegate;
    public final E0.Z_2 $processingCircle$delegate;
    public final H6.c_2 $onCircleReady;
    public final VideoCircleProcessor $processor;

    public RecordingListener(File $outputFile, Context $context, T6.y_2 $scope, E0.g0_2 $recordingDuration$delegate, E0.Z_2 $videoRecording$delegate, E0.Z_2 $discardRecording$delegate, E0.Z_2 $recordingError$delegate, E0.Z_2 $processingCircle$delegate, H6.c_2 $onCircleReady, VideoCircleProcessor $processor) {
        this.$outputFile = $outputFile;
        this.$context = $context;
        this.$scope = $scope;
        this.$recordingDuration$delegate = $recordingDuration$delegate;
        this.$videoRecording$delegate = $videoRecording$delegate;
        this.$discardRecording$delegate = $discardRecording$delegate;
        this.$recordingError$delegate = $recordingError$delegate;
        this.$processingCircle$delegate = $processingCircle$delegate;
        this.$onCircleReady = $onCircleReady;
        this.$processor = $processor;
    }

    @Override
    public void d(Object p1) {
        P.Z_2 event = (P.Z_2) p1;
        E0.Z_2 recordingState = this.$videoRecording$delegate;
        if (event instanceof P.Y_2) {
            P.i stats = ((P.Y_2) event).b;
            E0.g0_2 duration = this.$recordingDuration$delegate;
            // The duration state is overwritten with the latest stats value, not added to.
            duration.h(stats.a);
            // stop once the recording reaches its length limit
            if (duration.g() >= 60000000000L) {
                P.F_2 recording = (P.F_2) recordingState.getValue();
                if (recording != null) {
                    recording.close();
                }
            }
        } else if (event instanceof P.U_2) {
            // Clearing the recording state first means the start action in UiActionLambda treats
            // its next call as a new recording instead of a stop.
            recordingState.setValue(null);
            File f = this.$outputFile;
            // When the discard flag is set, the file is removed and neither the error nor the
            // processing state is touched.
            if ((Boolean) this.$discardRecording$delegate.getValue()) {
                f.delete();
                return;
            }
            boolean failed = ((P.U_2) event).c != 0;
            E0.Z_2 errorMessageState = this.$recordingError$delegate;
            // Success needs a zero code in c plus a regular file with at least one byte, so an
            // empty file counts as a failure.
            if (!failed && f.isFile() && f.length() != 0L) {
                E0.Z_2 processingState = this.$processingCircle$delegate;
                processingState.setValue(Boolean.TRUE);
                AppLogger appLogger = new AppLogger(this.$onCircleReady, this.$processor, f, this.$context, errorMessageState, processingState, null);
                // The processing flag is raised before the job is launched in the given scope, and
                // the job receives the same error and processing states.
                T6.A_2.t(this.$scope, null, appLogger, 3);
                return;
            }
            f.delete();
            errorMessageState.setValue(this.$context.getString(R.string.chat_video_circle_failed));
        }
    }
}
