package app.renbero.shared.call

/** Which ICE servers a call may use: none, STUN, TURN relays and STUN, or TURN relays only. */
enum class CallPathMode { LOCAL_ONLY, DIRECT_ONLINE, RELAYED, RELAY_ONLY }
