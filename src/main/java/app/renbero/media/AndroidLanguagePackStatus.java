package app.renbero.media;

/**
 * Where the on-device speech language pack for a language stands; the constants are those the
 * speech and transcription code names.
 */
public enum AndroidLanguagePackStatus {
    CHECKING,
    UNSUPPORTED,
    DOWNLOAD_AVAILABLE,
    DOWNLOAD_PENDING,
    READY,
    ERROR
}
