package app.renbero.ui.model

/** Ways an outgoing message can leave this device. */
enum class DeliveryRoute { Direct, Mesh, Queued, Courier }
