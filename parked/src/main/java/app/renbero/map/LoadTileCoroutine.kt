package app.renbero.map

import app.renbero.map.T_2
import app.renbero.map.d0_2
import app.renbero.map.h0_2
import app.renbero.map.t0_2

/**
 * Picks the bounds for the tile's level and hands them to a; a level past the laid-out range falls
 * back to the last one.
 */
internal suspend fun q0.b_2.loadTile(locator: F1.w, ms: T_2, tileSet: t0_2, mtps: F1.p_2) {
	val delegate: d0_2 = ms.a
	val tiles = tileSet.a
	val wcd: Int = A1.M_2.d(locator.b)
	val level: Int = mtps.o(wcd)
	val bounds: W0.c_2
	if (level < tiles.a.a.d.length) {
		bounds = tiles.b(level)
	} else if (level != 0) {
		// Level is at least the laid-out count here, so level - 1 is the last laid-out index only
		// when the count equals level.
		bounds = tiles.b(level - 1)
	} else {
		// Nothing laid out: a box 1 wide, as tall as the computed default size.
		val size: Long = h0_2.b(delegate.b, delegate.g, delegate.h)
		// Only the low 32 bits of the packed size are used as the height.
		bounds = W0.c_2(0f, 0f, 1f, (size and 0xFFFFFFFFL).toInt().toFloat())
	}
	a(bounds)
}
