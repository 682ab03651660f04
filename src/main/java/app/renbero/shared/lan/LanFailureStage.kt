package app.renbero.shared.lan

/** The step of a LAN session at which it failed, as LanFailureException reports it. */
enum class LanFailureStage { START, READ, APPLICATION, IDENTITY, PAIRING, FILE, CHAT, VOICE, CALL, CIRCLE, TRUST }
