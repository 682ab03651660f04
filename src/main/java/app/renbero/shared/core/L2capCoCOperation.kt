package app.renbero.shared.core

/** What an L2CAP connection-oriented channel control message (L2CAP_COC_CONTROL_V1) does: offer a listening channel. */
enum class L2capCoCOperation {
    /**
     * The only constant, so a control message can only offer a channel.
     */
    OFFER,
}
