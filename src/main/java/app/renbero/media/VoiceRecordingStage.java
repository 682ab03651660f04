package app.renbero.media;

/**
 * Where one voice recording stands; the constants are those the recording session and its
 * callers name (IDLE/CANCELLED/FAILED to RECORDING, then READY, FAILED or CANCELLED; PAUSED while
 * held, HANDED_OFF once the file belongs to its sender).
 */
public enum VoiceRecordingStage {
    IDLE,
    RECORDING,
    PAUSED,
    READY,
    HANDED_OFF,
    CANCELLED,
    FAILED
}
