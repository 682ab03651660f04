/*
 * Turns a list of integer indices into ChunkRange (start, length) runs.
 */
package app.renbero.internal;

import windowing.EmptyLists;
import windowing.ListUtils;
import filetransfer.ChunkRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class IntRangeUtil {

    // Collapses runs of consecutive indices into (start, length) ranges.
    public static final List toRanges(ArrayList list) {
        // An empty input returns the shared EmptyLists.EMPTY, not a new list.
        if (list.isEmpty()) {
            return EmptyLists.EMPTY;
        }
        ArrayList result = new ArrayList();
        int start = ((Number) ListUtils.first(list)).intValue();
        int prev = start;
        Iterator it = ListUtils.rangeFrom(1, list).iterator();
        while (it.hasNext()) {
            int value = ((Number) it.next()).intValue();
            // Only a step of exactly +1 extends a run: [3,4,5,8] gives (3,3) then (8,1), and a
            // repeated 3,3 yields two (3,1) ranges.
            if (value != prev + 1) {
                result.add(new ChunkRange(start, prev - start + 1));
                start = value;
            }
            prev = value;
        }

        // The last open run is flushed only here.
        result.add(new ChunkRange(start, prev - start + 1));
        return result;
    }
}
