/*
 * Wraps another comparator and breaks its ties by ascending invite id, so invites that rank equal
 * keep a stable order.
 */
package app.renbero.mesh

private class DiscoveredInviteNewestFirstThenById(
    private val previous: Comparator<DiscoveredCircleInvite>,
) : Comparator<DiscoveredCircleInvite> {
    override fun compare(o1: DiscoveredCircleInvite, o2: DiscoveredCircleInvite): Int {
        val p = previous.compare(o1, o2)
        if (p != 0) return p
        return o1.id.compareTo(o2.id)
    }
}
