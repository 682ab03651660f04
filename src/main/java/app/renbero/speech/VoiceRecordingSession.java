/*
 * Drives a single voice recording through a set of stages. start is allowed only from IDLE,
 * CANCELLED or FAILED. It creates a uniquely named file, gets a VoiceRecorder from the factory and
 * starts it with a limit callback that calls stop. stop stops the recorder and keeps the file only
 * if it is non-empty, moving to READY. On any error, fail releases the recorder, deletes the file,
 * stores a message and sets FAILED. cancel discards the recorder and the file in every stage
 * except HANDED_OFF. start, stop, cancel and close are synchronized on the session.
 */
package app.renbero.speech;

import android.media.MediaRecorder;

import kotlin.jvm.functions.Function0;
import app.renbero.internal.ResultUtils;
import app.renbero.media.VoiceRecordingStage;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;

public final class VoiceRecordingSession implements AutoCloseable {

    public final File directory;
    public final Function0 recorderFactory;
    /**
     * Returns epoch milliseconds as a boxed number; the constructor always uses
     * CurrentTimeMillisFunction.
     */
    public final Function0 clock;
    /**
     * Holds the time of completed segments. segmentStartMillis is the clock value when the current
     * recording segment began.
     */
    public long accumulatedMillis;
    public long segmentStartMillis;
    public VoiceRecordingStage stage;
    public String errorMessage;
    public VoiceRecorder voiceRecorder;
    public File outputFile;

    public VoiceRecordingSession(File file, Function0 navigationAction) {
        this.directory = file;
        this.recorderFactory = navigationAction;
        this.clock = CurrentTimeMillisFunction.INSTANCE;
        this.stage = VoiceRecordingStage.IDLE;
    }

    /**
     * Outside RECORDING this returns only the stored total. While recording it adds now minus
     * segment start, counting a negative difference as 0. Example: a total of 5000 with a start of
     * 1000 and a now of 3500 gives 7500.
     */
    public final long elapsedMillis() {

        VoiceRecordingStage stage_ = stage;
        switch (stage_) {
            case RECORDING:
                break;
            default:
                return accumulatedMillis;
        }
        long accumulated = accumulatedMillis;
        long now = ((Number) clock.invoke()).longValue();
        long diff = now - segmentStartMillis;
        long running = 0;
        if (diff >= 0) {
            running = diff;
        }
        return accumulated + running;
    }

    public synchronized final void start() {

        // From any other stage the call returns silently; start never throws for being called in
        // the wrong stage.
        VoiceRecordingStage[] elements = new VoiceRecordingStage[]{
            VoiceRecordingStage.IDLE, VoiceRecordingStage.CANCELLED, VoiceRecordingStage.FAILED,
        };
        Collection listOf_ = SetsKt.setOf(elements);
        VoiceRecordingStage stage_ = stage;
        if (!listOf_.contains(stage_)) {
            return;
        }
        File dir = directory;
        // mkdirs returns false when the directory already exists, so isDirectory tells an existing
        // directory apart from a failure to create one.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalArgumentException("cannot create voice recording directory");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("voice-");
        sb.append(UUID.randomUUID());
        sb.append(".m4a");
        File output = new File(dir, sb.toString());
        VoiceRecorder recorder_ = (VoiceRecorder) recorderFactory.invoke();
        try {
            // The limit callback calls stop, so reaching 60 s or 8 MiB ends the recording the same
            // way a manual stop does.
            recorder_.start(output, () -> { stop(); return kotlin.Unit.INSTANCE; });
            voiceRecorder = recorder_;
            outputFile = output;
            // State is updated only after the recorder has started, so a failed start never leaves
            // the session half in RECORDING.
            accumulatedMillis = 0L;
            segmentStartMillis = (((Number) clock.invoke()).longValue());
            errorMessage = null;
            stage = VoiceRecordingStage.RECORDING;
        } catch (Exception e) {
            try {
                recorder_.release();
            } catch (Throwable t) {
                ResultUtils.logFailure(t);
            }
            output.delete();
            voiceRecorder = null;
            outputFile = null;
            String msg = e.getMessage();
            if (msg == null) {
                msg = "voice recorder failed to start";
            }
            errorMessage = msg;
            stage = VoiceRecordingStage.FAILED;
        }
    }

    public synchronized final void stop() {

        VoiceRecordingStage[] elements = new VoiceRecordingStage[]{
            VoiceRecordingStage.RECORDING, VoiceRecordingStage.PAUSED,
        };
        Collection listOf_ = SetsKt.setOf(elements);
        VoiceRecordingStage stage_ = stage;
        if (!listOf_.contains(stage_)) {
            return;
        }
        // The running segment is added to the total before stopping, so elapsedMillis keeps
        // reporting the final duration after the stage leaves RECORDING.
        if (stage == VoiceRecordingStage.RECORDING) {
            accumulatedMillis = elapsedMillis();
        }
        VoiceRecorder recorder_ = voiceRecorder;
        File file = outputFile;
        try {
            if (recorder_ == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            MediaRecorder mr = recorder_.recorder;
            if (mr == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            // The MediaRecorder is stopped and released before the file is checked; a missing or
            // zero-length file is sent through fail as an empty recording.
            mr.stop();
            recorder_.release();
            voiceRecorder = null;
            if (file == null || !file.isFile() || file.length() <= 0) {
                throw new IllegalArgumentException("voice recording is empty");
            }
            stage = VoiceRecordingStage.READY;
        } catch (Exception e) {
            fail(e);
        }
    }

    public synchronized final void cancel() {

        VoiceRecordingStage stage_ = stage;
        VoiceRecordingStage handedOff = VoiceRecordingStage.HANDED_OFF;
        // A recording in HANDED_OFF is left untouched, including its file.
        if (stage_ == handedOff) {
            return;
        }
        VoiceRecorder recorder_ = voiceRecorder;
        VoiceRecordingStage[] elements = new VoiceRecordingStage[]{
            VoiceRecordingStage.RECORDING, VoiceRecordingStage.PAUSED,
        };
        Collection listOf_ = SetsKt.setOf(elements);
        // stop is attempted only while recording or paused. Its errors are only logged, because
        // the file is deleted just below regardless.
        if (listOf_.contains(stage)) {
            if (recorder_ != null) {
                try {
                    MediaRecorder mr = recorder_.recorder;
                    if (mr == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    mr.stop();
                } catch (Throwable t) {
                    ResultUtils.logFailure(t);
                }
            }
        }
        if (recorder_ != null) {
            try {
                recorder_.release();
            } catch (Throwable t) {
                ResultUtils.logFailure(t);
            }
        }
        voiceRecorder = null;
        File file = outputFile;
        if (file != null) {
            file.delete();
        }
        outputFile = null;
        // This runs from every stage except HANDED_OFF, including READY, which deletes a finished
        // recording.
        stage = VoiceRecordingStage.CANCELLED;
    }

    @Override
    public synchronized final void close() {
        cancel();
    }

    /**
     * fail is not synchronized itself; stop calls it while holding the session lock. It releases
     * any recorder, deletes the output file and falls back to a default message when the exception
     * has none.
     */
    public final void fail(Exception e) {

        try {
            VoiceRecorder recorder_ = voiceRecorder;
            if (recorder_ != null) {
                recorder_.release();
            }
        } catch (Throwable t) {
            ResultUtils.logFailure(t);
        }
        voiceRecorder = null;
        File file = outputFile;
        if (file != null) {
            file.delete();
        }
        outputFile = null;
        String msg = e.getMessage();
        if (msg == null) {
            msg = "voice recorder failed";
        }
        errorMessage = msg;
        stage = VoiceRecordingStage.FAILED;
    }

}
