package app.renbero.online

/** Type of a local WebRTC session description handed to signaling. */
enum class WebRtcSdpType { OFFER, ANSWER }
