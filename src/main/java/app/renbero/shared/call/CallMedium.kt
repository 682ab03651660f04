package app.renbero.shared.call

/** The kind of call; ordinals 0 voice, 1 video, 2 push-to-talk as CallProtocol rates them. */
enum class CallMedium { VOICE, VIDEO, PUSH_TO_TALK }
