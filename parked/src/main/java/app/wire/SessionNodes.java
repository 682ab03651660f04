/*
 * Two searches over a NodeCoordinator's modifier chain for a SemanticsModifierNode with the 0x8
 * kind bit. The first wraps the first match in a SemanticsNode and requires that a match exists.
 * The second returns the first match that merges descendant semantics, or null if there is none.
 * Both walk from the head along child links and, at each node, go depth-first into DeliveredRecord
 * delegates, using a lazily created ObjectArrayList as a stack of pending branches.
 */
package app.wire;

import app.modifier.ModifierNode;
import app.node.DelegatableNodes;
import app.node.DeliveredRecord;
import app.node.NodeCoordinator;
import app.node.SemanticsModifierNode;
import kotlin.jvm.internal.Intrinsics;
import app.semantics.SemanticsConfiguration;
import app.semantics.SemanticsNode;
import app.vector.ObjectArrayList;

public abstract class SessionNodes {
    // Searches the node chain (kind bit 8) for the first semantics node and wraps it.
    public static final SemanticsNode findFirstOfType(final NodeCoordinator coordinator, final boolean mergingEnabled) {
        ModifierNode node = (ModifierNode) coordinator.nodes.head;
        // The head's aggregate bit shows whether any node from there down has the 0x8 bit; if it
        // does not, the whole search is skipped.
        final int aggregate = node.aggregateChildKindSet & 0x8;
        ModifierNode found = null;
        if (aggregate != 0x0) {
            search:
            for (; node != null; node = node.child) {
                if ((node.kindSet & 0x8) != 0x0) {
                    ModifierNode current = node;
                    ObjectArrayList objectArrayList = null;
                    // This is a depth-first walk of the node and its delegates: current is the
                    // node being examined, and objectArrayList holds branches still to visit.
                    while (current != null) {
                        if (current instanceof SemanticsModifierNode) {
                            found = current;
                            break search;
                        }
                        // A DeliveredRecord expands into those nodes of its delegate chain that
                        // carry the bit.
                        if ((current.kindSet & 0x8) != 0x0 && current instanceof DeliveredRecord) {
                            ModifierNode delegate = ((DeliveredRecord) current).delegate;
                            int i = 0;
                            for (; delegate != null; delegate = delegate.child) {
                                if ((delegate.kindSet & 0x8) != 0x0) {
                                    // With one matching delegate, current just moves to it; from
                                    // the second match on, current and each later delegate are
                                    // pushed. Example: delegates d1 (bit), d2 (no bit), d3 (bit)
                                    // give current d1, then push d1, clear current and push d3.
                                    if (++i == 1) {
                                        current = delegate;
                                    } else {
                                        if (objectArrayList == null) {
                                            // The list is created only when a record has two or
                                            // more matching delegates, with room for 16 entries.
                                            objectArrayList = new ObjectArrayList(new ModifierNode[16]);
                                        }
                                        if (current != null) {
                                            objectArrayList.add(current);
                                            current = null;
                                        }
                                        objectArrayList.add(delegate);
                                    }
                                }
                            }
                            // Exactly one match is examined next without touching the stack; zero
                            // or several matches fall through to the pop.
                            if (i == 1) {
                                continue;
                            }
                        }
                        // This takes the next pending branch, and the inner loop ends when it
                        // yields null.
                        current = DelegatableNodes.pop(objectArrayList);
                    }
                }
                // The search stops once no node below carries the bit, instead of walking the rest
                // of the chain.
                if ((node.aggregateChildKindSet & 0x8) == 0x0) {
                    break;
                }
            }
        }
        // This throws when no semantics node was found, so callers need one in the chain.
        Intrinsics.checkNotNull(found);
        final ModifierNode outer = ((ModifierNode) (SemanticsModifierNode) found).node;
        final SemanticsConfiguration config = coordinator.getCollapsedSemantics();
        // A fresh, empty configuration is used when the coordinator has no collapsed semantics.
        final SemanticsConfiguration unmergedConfig = config == null ? new SemanticsConfiguration() : config;
        return new SemanticsNode(outer, mergingEnabled, coordinator, unmergedConfig);
    }

    // Same search, but only accepts a semantics node that merges its descendants.
    public static final SemanticsModifierNode findOuterMergingNode(final NodeCoordinator coordinator) {
        ModifierNode node = (ModifierNode) coordinator.nodes.head;
        final int aggregate = node.aggregateChildKindSet & 0x8;
        ModifierNode found = null;
        if (aggregate != 0x0) {
            search:
            for (; node != null; node = node.child) {
                if ((node.kindSet & 0x8) != 0x0) {
                    ModifierNode current = node;
                    ObjectArrayList objectArrayList = null;
                    while (current != null) {
                        if (current instanceof SemanticsModifierNode) {
                            // A non-merging semantics node is passed over, and because this branch
                            // matched it, it is never expanded as a DeliveredRecord.
                            if (((SemanticsModifierNode) current).shouldMergeDescendantSemantics()) {
                                found = current;
                                break search;
                            }
                        } else if ((current.kindSet & 0x8) != 0x0 && current instanceof DeliveredRecord) {
                            ModifierNode delegate = ((DeliveredRecord) current).delegate;
                            int i = 0;
                            for (; delegate != null; delegate = delegate.child) {
                                if ((delegate.kindSet & 0x8) != 0x0) {
                                    if (++i == 1) {
                                        current = delegate;
                                    } else {
                                        if (objectArrayList == null) {
                                            objectArrayList = new ObjectArrayList(new ModifierNode[16]);
                                        }
                                        if (current != null) {
                                            objectArrayList.add(current);
                                            current = null;
                                        }
                                        objectArrayList.add(delegate);
                                    }
                                }
                            }
                            if (i == 1) {
                                continue;
                            }
                        }
                        current = DelegatableNodes.pop(objectArrayList);
                    }
                }
                if ((node.aggregateChildKindSet & 0x8) == 0x0) {
                    break;
                }
            }
        }
        // The result is null when no merging semantics node exists, unlike findFirstOfType, which
        // throws.
        return (SemanticsModifierNode) found;
    }
}
