/*
 * Orders CircleManifest values by ascending epoch, so a sort with it puts the lowest epoch first.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleManifest
import kotlin.comparisons.compareValues

class VerifiedChainByEpoch : Comparator<CircleManifest> {
    override fun compare(first: CircleManifest, second: CircleManifest): Int = compareValues(first.epoch, second.epoch)
}
