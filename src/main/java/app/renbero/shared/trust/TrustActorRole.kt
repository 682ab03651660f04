package app.renbero.shared.trust

/** Requester-relative role of a trust actor, with its numeric code. */
enum class TrustActorRole(val code: Int) {
    /**
     * Codes start at 1, so 0 matches no role.
     */
    REQUESTER(1),
    RECIPIENT(2),
}
