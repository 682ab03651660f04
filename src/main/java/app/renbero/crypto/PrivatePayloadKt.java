package app.renbero.crypto;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.shared.trust.DevicePermission;

public abstract class PrivatePayloadKt {
    /**
     * Maps each payload type to the permission a delegated device must hold to send it; a new enum
     * constant needs a case here or it reaches the default and throws.
     */
    public static final DevicePermission requiredDelegatedPermission(PrivateMsgType $this$requiredDelegatedPermission) {
        Intrinsics.checkNotNullParameter($this$requiredDelegatedPermission, "<this>");
        switch ($this$requiredDelegatedPermission) {
            case CHAT:
            case CHAT_ACTION:
                return DevicePermission.SEND_MESSAGES;
            case DELIVERY_ACK:
            case READ_RECEIPT:
                return DevicePermission.READ_MESSAGES;
            case FILE_TRANSFER:
                return DevicePermission.SEND_FILES;
            case CIRCLE_CONTROL:
                return DevicePermission.MANAGE_CIRCLES;
            case TRUST_CONTROL:
                return DevicePermission.MANAGE_TRUST;
            case FRAGMENT_STATUS_V2:
                return DevicePermission.SEND_FILES;
            case L2CAP_COC_CONTROL_V1:
                return DevicePermission.SEND_FILES;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
