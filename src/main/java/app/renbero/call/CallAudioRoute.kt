package app.renbero.call

/** Where a call's audio is played. */
enum class CallAudioRoute { UNKNOWN, EARPIECE, SPEAKER, BLUETOOTH, WIRED_HEADSET }
