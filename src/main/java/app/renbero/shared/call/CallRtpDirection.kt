package app.renbero.shared.call

/** Whether an RTP stream in call statistics is received or sent. */
enum class CallRtpDirection { INBOUND, OUTBOUND }
