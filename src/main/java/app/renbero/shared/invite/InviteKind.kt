package app.renbero.shared.invite

/**
 * What an invite link invites to; its `k=` parameter ("renbero://invite/v1?k=contact&f=…"). Only the
 * contact invite is made (RootActions, the later PeopleScreen's share action).
 */
enum class InviteKind {
    /** Add this device's identity as a contact: the link carries its fingerprint and nickname. */
    CONTACT,
}
