package app.renbero.online

/** Where the phone's browser link stands, from idle through the invite and code check to connected. */
enum class AndroidBrowserLinkPhase { IDLE, CREATING, INVITE_READY, CONNECTING, SAS_READY, CONNECTED, ERROR }
