package app.renbero.ui

/** Primary app sections. */
enum class MainSection { Chats, People, Circles, Transfers, Devices }
