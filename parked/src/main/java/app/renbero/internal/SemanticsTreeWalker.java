/*
 * Finds scrollable semantics nodes beneath a root and hands each to a NodeCollector with a nesting
 * depth and rounded integer bounds. The walk is depth-first over an explicit stack, and it
 * recurses only when a scrollable node is found, so each such node starts a fresh walk one level
 * deeper.
 */
package app.renbero.internal;

import app.accessibility.AccessibilityAction;
import app.accessibility.AccessibilityKey;
import app.accessibility.SemanticsConfiguration;
import app.accessibility.SemanticsNode;
import app.accessibility.SemanticsProperties;
import app.accessibility.SemanticsSpecs;
import app.renbero.core.NodeFilter;
import app.collections.ArraySet;
import app.containers.ObjectArrayList;
import app.coordinates.BoundsResolver;
import app.functions.Function0;
import app.functions.Function2;
import app.geometry.Bounds;
import app.layout2.LayoutCoordinator;
import app.nodes.NodeCollector;
import app.nodes.NodeEntry;
import app.units.IntRect;
import java.util.List;

public abstract class SemanticsTreeWalker {
    /**
     * Parameter i is the depth of the caller's scrollable level; nodes found here get i + 1, so a
     * call with 0 records depth 1, and a scrollable node inside that one records 2.
     */
    public static final void collectScrollableNodes(SemanticsNode semanticsNode, int i, NodeCollector nodeCollector) {
        ObjectArrayList objectArrayList = new ObjectArrayList(new SemanticsNode[16]);
        List children = semanticsNode.g(false, false);
        while (true) {
            // Push the pending children, then pop nodes until one with a non-empty, non-scrollable area yields new children.
            objectArrayList.e(objectArrayList.q, children);
            while (true) {
                int size = objectArrayList.q;
                // The walk returns when q is zero; otherwise the entry at index q - 1 is taken
                // next.
                if (size == 0) {
                    return;
                }
                size--;
                SemanticsNode node = (SemanticsNode) objectArrayList.l(size);
                if (!NodeFilter.shouldSkip(node)) {
                    AccessibilityKey accessibilityKey = SemanticsProperties.i;
                    SemanticsConfiguration semanticsConfiguration = node.d;
                    ArraySet arraySet = semanticsConfiguration.c;
                    // A node whose set answers true for SemanticsProperties.i is dropped together
                    // with its subtree.
                    if (arraySet.c(accessibilityKey)) {
                        continue;
                    }
                    LayoutCoordinator layoutCoordinator = node.c();
                    if (layoutCoordinator == null) {
                        // Bounds cannot be resolved without a coordinator, so a node lacking one
                        // aborts the whole walk.
                        throw BlobChunkReceipt.illegalState("Expected semantics node to have a coordinator.");
                    }
                    Bounds bounds = BoundsResolver.resolve(layoutCoordinator);
                    // Rounding can collapse thin nodes: left 10.2 and right 10.4 both become 10,
                    // so the rectangle is empty and the node and its subtree are skipped.
                    int left = Math.round(bounds.left);
                    int top = Math.round(bounds.top);
                    int right = Math.round(bounds.right);
                    int bottom = Math.round(bounds.bottom);
                    IntRect intRect = new IntRect(left, top, right, bottom);
                    if (left < right && top < bottom) {
                        Function2 function2 = (Function2) arraySet.g(SemanticsSpecs.scrollAction);
                        AccessibilityAction accessibilityAction = (AccessibilityAction) arraySet.g(SemanticsProperties.t);
                        // A node counts as scrollable only with both entries present and the
                        // Function0 held by the action returning a positive number; its children
                        // are then covered by the recursive call rather than the stack.
                        if (function2 != null && accessibilityAction != null && ((Number) ((Function0) accessibilityAction.b).invoke()).floatValue() > 0.0f) {
                            int i2 = i + 1;
                            nodeCollector.add(new NodeEntry(node, i2, intRect, layoutCoordinator));
                            collectScrollableNodes(node, i2, nodeCollector);
                            continue;
                        }
                        // A non-scrollable node with a non-empty area contributes its list, which
                        // the outer loop pushes before taking the next node.
                        children = node.g(false, false);
                        break;
                    }
                }
            }
        }
    }
}
