package app.renbero.shared.notification

/**
 * What a notification's open token leads to, in the ordinal order that
 * notification/NotificationOpenKindMap and the open handler switch on: a private chat (payload: the
 * peer's hex id), the chat list (no payload), a trust request (payload: the requesting peer's hex id).
 */
enum class NotificationOpenKind { PRIVATE_CHAT, CHAT_LIST, TRUST_REQUEST }
