package app.renbero.shared.ui

/** The later version's app sections; the constants are those its callers name (its primary three). */
enum class AppSection { CHATS, NEARBY, CALLS }
