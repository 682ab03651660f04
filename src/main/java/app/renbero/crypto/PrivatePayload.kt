package app.renbero.crypto

import app.renbero.shared.trust.DevicePermission

/**
 * Maps each payload type to the permission a delegated device must hold to send it; a new enum
 * constant needs a case here.
 */
fun requiredDelegatedPermission(type: PrivateMsgType): DevicePermission = when (type) {
    // This when has no else, so a new PrivateMsgType fails to compile until it is mapped.
    PrivateMsgType.CHAT,
    PrivateMsgType.CHAT_ACTION -> DevicePermission.SEND_MESSAGES
    // Acks and read receipts need only READ_MESSAGES, not SEND_MESSAGES.
    PrivateMsgType.DELIVERY_ACK,
    PrivateMsgType.READ_RECEIPT -> DevicePermission.READ_MESSAGES
    PrivateMsgType.FILE_TRANSFER -> DevicePermission.SEND_FILES
    PrivateMsgType.CIRCLE_CONTROL -> DevicePermission.MANAGE_CIRCLES
    PrivateMsgType.TRUST_CONTROL -> DevicePermission.MANAGE_TRUST
    // Fragment status and L2CAP control messages belong to file transfer, so they need SEND_FILES.
    PrivateMsgType.FRAGMENT_STATUS_V2 -> DevicePermission.SEND_FILES
    PrivateMsgType.L2CAP_COC_CONTROL_V1 -> DevicePermission.SEND_FILES
}
