package app.renbero.shared.ui

/** The help screen's topics, in the order the help texts list them. */
enum class HelpTopic { CHATS, NEARBY, FILES, CALLS, PROFILE, DEVICES, GROUPS, SETTINGS }
