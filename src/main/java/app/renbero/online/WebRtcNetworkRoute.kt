package app.renbero.online

/** How the selected ICE pair of a browser link reaches the other side; UNKNOWN until one is selected. */
enum class WebRtcNetworkRoute { UNKNOWN, DIRECT, RELAY }
