package app.renbero.ui.model

/** Where an outgoing message is in its journey. */
enum class DeliveryStatus { Created, Queued, SentToLink, Delivered, Read, Failed }
