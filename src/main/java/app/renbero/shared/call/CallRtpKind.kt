package app.renbero.shared.call

/** Media kind of an RTP stream in call statistics. */
enum class CallRtpKind { AUDIO, VIDEO }
