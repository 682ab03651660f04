package app.renbero.shared.account

/** The account server's REST contract (v2): every path the client may call. */
object AccountV2Contract {
    enum class Endpoint(val path: String) {
        REGISTER_OPTIONS("/api/account/register/options"),
        REGISTER_VERIFY("/api/account/register/verify"),
        AUTHENTICATE_OPTIONS("/api/account/authenticate/options"),
        AUTHENTICATE_VERIFY("/api/account/authenticate/verify"),
        STATUS("/api/account/status"),
        LOGOUT("/api/account/logout"),
        EMAIL_REQUEST_CODE("/api/account/email/request-code"),
        EMAIL_VERIFY("/api/account/email/verify"),
        PASSWORD_SET("/api/account/password/set"),
        PASSWORD_VERIFY("/api/account/password/verify"),
        RESET_CANCEL("/api/account/reset/cancel"),
        DEVICES("/api/account/devices"),
        DEVICE_REGISTER_OPTIONS("/api/account/devices/register-v2/options"),
        DEVICE_REGISTER_VERIFY("/api/account/devices/register-v2/verify"),
        DEVICE_RENAME("/api/account/devices/rename"),
        DEVICE_PAIR_REQUEST("/api/account/devices/pair/request"),
        DEVICE_PAIRINGS("/api/account/devices/pairings"),
        DEVICE_PAIR_APPROVE("/api/account/devices/pair/approve"),
        DEVICE_REVOKE("/api/account/devices/revoke"),
        DEVICE_TRANSFER_ROOT("/api/account/devices/transfer-root"),
        DEVICE_SESSION_OPTIONS("/api/account/devices/session/options"),
        DEVICE_SESSION_VERIFY("/api/account/devices/session/verify"),
        SYNC_KEY("/api/account/sync-key"),
        SYNC_KEY_UPDATE("/api/account/sync-key/update"),
        SETTINGS("/api/account/settings"),
        SETTINGS_UPDATE("/api/account/settings/update"),
        SETTINGS_KEY_CAPSULES("/api/account/settings/key-capsules"),
        SETTINGS_KEY_CAPSULE("/api/account/settings/key-capsule"),
        SYNC_EVENTS("/api/account/sync/events"),
        SYNC_EVENTS_BATCH("/api/account/sync/events/batch"),
        SYNC_CURSOR_COMMIT("/api/account/sync/cursor/commit"),
        BLOBS("/api/account/blobs"),
        BLOB_UPLOADS("/api/account/blobs/uploads"),
        BLOB_CHUNK("/api/account/blobs/chunk"),
        BLOB_COMPLETE("/api/account/blobs/complete"),
        BLOB_READ("/api/account/blobs/read"),
        BLOB_DELETE("/api/account/blobs/delete");

        companion object {
            @JvmStatic
            fun byPath(path: String): Endpoint? = entries.firstOrNull { it.path == path }
        }
    }
}
