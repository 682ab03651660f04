/*
 * Orders elements by the edges of their bounds boxes, or orders pairs by the box in their first
 * component; the mode field picks the branch on each compare call.
 */
package app.renbero.core;

import geometry.Box;
import app.accessibility.Element;
import tuples.Pair;

import java.util.Comparator;

/**
 * Composite comparator for bounds-based element sorting. Selects a comparison strategy at construction time via a mode value.
 * Supports left-to-right position order, right-to-left position order, and ordering pairs by the top and bottom of their first component.
 */
public final class BoundsComparator implements Comparator {

    /**
     * Values 0 and 1 select the element orderings; any other value treats both arguments as Pair
     * objects.
     */
    public final int mode;

    public BoundsComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (mode) {
            case 0: {
                Box boundsA = ((Element) a).getBounds();
                Box boundsB = ((Element) b).getBounds();
                // Left edges ascend, with ties broken by top, bottom, then right. For example,
                // equal left edges of 10 with tops 5 and 8 return a negative result, so the
                // element with top 5 sorts first.
                int cmp = Float.compare(boundsA.left, boundsB.left);
                if (cmp == 0) {
                    cmp = Float.compare(boundsA.top, boundsB.top);
                    if (cmp == 0) {
                        cmp = Float.compare(boundsA.bottom, boundsB.bottom);
                        if (cmp == 0) {
                            cmp = Float.compare(boundsA.right, boundsB.right);
                        }
                    }
                }
                return cmp;
            }
            case 1: {
                Box boundsA = ((Element) a).getBounds();
                Box boundsB = ((Element) b).getBounds();
                // Arguments are swapped so the larger right edge sorts first; top and bottom still
                // ascend, and the last tie-break puts the larger left edge first.
                int cmp = Float.compare(boundsB.right, boundsA.right);
                if (cmp == 0) {
                    cmp = Float.compare(boundsA.top, boundsB.top);
                    if (cmp == 0) {
                        cmp = Float.compare(boundsA.bottom, boundsB.bottom);
                        if (cmp == 0) {
                            cmp = Float.compare(boundsB.left, boundsA.left);
                        }
                    }
                }
                return cmp;
            }
            default: {
                Pair pairA = (Pair) a;
                Pair pairB = (Pair) b;
                // Compares only the top, then the bottom, of each pair's first Box; the second
                // component never affects the order.
                int cmp = Float.compare(((Box) pairA.first).top, ((Box) pairB.first).top);
                return cmp == 0 ? Float.compare(((Box) pairA.first).bottom, ((Box) pairB.first).bottom) : cmp;
            }
        }
    }

    public static final BoundsComparator ASCENDING = new BoundsComparator(0);
    public static final BoundsComparator DESCENDING = new BoundsComparator(1);
    /**
     * Mode 2 falls to the default branch, as any value besides 0 and 1 would.
     */
    public static final BoundsComparator BY_SECOND_KEY = new BoundsComparator(2);
}
