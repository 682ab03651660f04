/*
 * Orders discovered circle invites by receipt time, newest first, by comparing o2 against o1.
 */
package app.renbero.mesh

private class DiscoveredInviteNewestFirst : Comparator<DiscoveredCircleInvite> {
    override fun compare(o1: DiscoveredCircleInvite, o2: DiscoveredCircleInvite): Int =
        o2.receivedAtMs.compareTo(o1.receivedAtMs)
}
