/*
 * Wraps at most one MediaRecorder that records microphone audio as AAC in an MPEG-4 file, capped
 * at 60 seconds and 8 MiB; reaching either cap calls the supplied action. start refuses to run
 * while a recorder is held. The field is set only after prepare and start succeed, so a failed
 * start leaves it null. release resets and releases the recorder, logging any errors, and clears
 * the field so start can be called again.
 */
package app.renbero.speech;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import kotlin.jvm.functions.Function0;
import app.renbero.internal.ResultUtils;

import java.io.File;
import java.io.IOException;

public final class VoiceRecorder {

    public final Context context;
    public MediaRecorder recorder;

    public VoiceRecorder(Context context) {
        this.context = context;
    }

    public final void release() {

        MediaRecorder current = recorder;
        if (current != null) {
            try {
                // reset and release are guarded separately, so release still runs if reset throws.
                current.reset();
            } catch (Throwable t) {
                ResultUtils.logFailure(t);
            }
            try {
                current.release();
            } catch (Throwable t) {
                ResultUtils.logFailure(t);
            }
        }
        recorder = null;
    }

    public final void start(File file, Function0 action) throws IOException {

        if (recorder != null) {
            throw new IllegalStateException("voice recorder is already active");
        }
        Context ctx = context;
        MediaRecorder mediaRecorder;
        // On API 31 and above the recorder is created with the context; older versions use the
        // no-argument constructor.
        if (Build.VERSION.SDK_INT >= 31) {
            mediaRecorder = new MediaRecorder(ctx);
        } else {
            mediaRecorder = new MediaRecorder();
        }
        try {
            // microphone source, MPEG-4 container, AAC encoder
            mediaRecorder.setAudioSource(1);
            mediaRecorder.setOutputFormat(2);
            mediaRecorder.setAudioEncoder(3);
            // Encodes at 64 kbit/s with 44.1 kHz sampling.
            mediaRecorder.setAudioEncodingBitRate(64000);
            mediaRecorder.setAudioSamplingRate(44100);
            // The duration limit is 60000 ms, or 60 seconds. The size limit is 8388608 bytes,
            // which is 8 * 1024 * 1024, or 8 MiB.
            mediaRecorder.setMaxDuration(60000);
            mediaRecorder.setMaxFileSize(8388608L);
            mediaRecorder.setOnInfoListener(new RecorderLimitListener(action));
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recorder = mediaRecorder;
        } catch (Exception e) {
            try {
                mediaRecorder.reset();
            } catch (Throwable t) {
                ResultUtils.logFailure(t);
            }
            try {
                mediaRecorder.release();
            } catch (Throwable t) {
                ResultUtils.logFailure(t);
            }
            throw e;
        }
    }

}
