package app.renbero.shared.call

/** WebRTC ICE candidate types as stats report them in candidateType. */
enum class CallIceCandidateKind(val statsName: String) { HOST("host"), SRFLX("srflx"), PRFLX("prflx"), RELAY("relay") }
