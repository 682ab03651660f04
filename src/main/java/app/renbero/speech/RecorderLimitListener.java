/*
 * A MediaRecorder info listener that runs a callback when the recorder reports that its maximum
 * duration or maximum file size has been reached; all other info codes are ignored.
 */
package app.renbero.speech;

import kotlin.jvm.functions.Function0;

public final class RecorderLimitListener implements android.media.MediaRecorder.OnInfoListener {

    public final Function0 callback;

    public RecorderLimitListener(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void onInfo(android.media.MediaRecorder recorder, int what, int extra) {

        // 800: maximum duration reached, 801: maximum file size reached
        switch (what) {
            case 800:
                break;
            case 801:
                break;
            default:
                return;
        }
        // VoiceRecorder installs this listener, and the callback that VoiceRecordingSession passes
        // in calls its stop().
        callback.invoke();
    }

}
