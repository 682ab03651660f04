/*
 * Runs a pointer-input gesture that starts on a down of pointer type 3 or 4 and fires the host's
 * action once the pointer moves past touch slop before the long-press timeout. It then consumes
 * that pointer's remaining pressed changes. When the host is not yet focused, focusFirstTarget
 * first searches the host node's delegates and then its descendants for a text field controller to
 * focus or refresh. Frames are awaited in Main mode only when the host is unfocused and the down
 * landed outside its bounds; otherwise they are awaited in Initial mode.
 */
package app.layout

import app.layout2.DelegatingNode
import app.layout2.NodeTraversal
import app.ui.pointer.ContextStorage
import app.layout.DispatchMode
import app.layout.FrameState
import app.ui.pointer.PointerInputScopeImpl
import app.ui.scroll.AwaitPointerResult
import app.ui.scroll.SettingsDocumentInfo
import collections.ObjectArrayList
import diagnostics.InternalLog
import focus.DeliveredRecord
import focus.FocusRequests
import focus.TextFieldController
import geometry.SizeValue
import node.LayoutNode

class PeripheralSendLoop(private val host: HandwritingModifierNode) {
    suspend fun PointerInputScopeImpl.consume() {
        var down = AwaitPointerResult.awaitFrame(this, true, DispatchMode.Initial)
        // Only pointer types 3 and 4 start this gesture
        if (down.type != 3 && down.type != 4) return
        var pos = down.position
        // The position packs x as float bits in the high 32 bits and y in the low 32, while
        // boundsSize packs integer width and height, e.g. x 10.5 in width 100 is inside.
        val inBounds = Float.fromBits((pos shr 32).toInt()) >= 0.0f &&
                Float.fromBits((pos shr 32).toInt()) < (modifierNode.boundsSize shr 32).toInt() &&
                Float.fromBits((pos and 0xFFFFFFFFL).toInt()) >= 0.0f &&
                Float.fromBits((pos and 0xFFFFFFFFL).toInt()) < (modifierNode.boundsSize and 0xFFFFFFFFL).toInt()
        // The mode is fixed for the whole slop-waiting loop.
        var mode = if (!host.focused && !inBounds) DispatchMode.Main else DispatchMode.Initial
        var frame = setStateAndAwait(mode)

        while (true) {
            var current = null as FrameState?
            for (f in frame.changes) {
                // Tracks only the first unconsumed, still-pressed change whose id matches the
                // original down.
                if (!f.isConsumed && ContextStorage.idsEqual(f.id, down.id) && f.pressed) { current = f; break }
            }
            val next: FrameState? = current

            // Ends silently if the pointer lifted or another handler consumed its change.
            if (next == null) return
            val button = next
            // Elapsed time is measured from the down, e.g. a down at 1000 ms with a 500 ms timeout
            // gives up on any frame at 1500 ms or later, and it also gives up on a cancelled
            // frame.
            val within = (button.uptimeMillis - down.uptimeMillis) < viewConfig.longPressTimeoutMillis &&
                    !SettingsDocumentInfo.isCanceled(frame)
            if (!within) return
            // Only the straight-line distance counts, so a move of (3, 4) is 5 px and fires only
            // if touchSlop is below 5.
            val deepEnough = SizeValue.distance(SizeValue.minus(button.position, down.position)) > viewConfig.touchSlop
            if (deepEnough) {
                if (!host.focused) {
                    // Move focus to the first focus target on or under this node
                    focusFirstTarget(host.node)
                }
                // Focus is moved before the action runs, and the triggering change is consumed
                // before the drain loop.
                host.scope.invoke()
                button.release()
                frame = setStateAndAwait(DispatchMode.Initial)
                break
            }
            frame = setStateAndAwait(mode)
        }

        // Consume this pointer's remaining pressed changes
        while (true) {
            // Each remaining pressed change of this pointer is consumed, one per frame, until the
            // pointer lifts or no matching change is left.
            var current = null as FrameState?
            for (f in frame.changes) {
                if (!f.isConsumed && ContextStorage.idsEqual(f.id, down.id) && f.pressed) { current = f; break }
            }
            val next: FrameState? = current
            if (next == null) break
            next.release()
            frame = setStateAndAwait(DispatchMode.Initial)
        }
    }

    // 0x400 is the node kind bit of focus targets
    private fun focusFirstTarget(root: LayoutNode) {
        // Stops at the first text field controller it reaches: a focused one is refreshed, any
        // other is sent a focus request with 7 and the default origin.
        val origin = DeliveredRecord.Default

        // The node itself and its delegates first
        var node: LayoutNode? = root
        // Created only when a node has two or more focus-target delegates, and it then acts as a
        // stack of branches still to visit.
        var pending: ObjectArrayList<LayoutNode>? = null
        while (node != null) {
            if (node is TextFieldController) {
                if (node.focusState.isFocused) {
                    TextFieldController.refreshFocus(node)
                } else {
                    FocusRequests.request(node, 7, origin)
                }
                return
            }
            // Follows the delegate chain through child links: with exactly one matching delegate
            // it descends straight into it, with more it pushes the current node and all matches
            // onto the stack.
            if ((node.kindSet and 0x400) != 0 && node is DelegatingNode) {
                var delegate = node.delegate
                var count = 0
                while (delegate != null) {
                    if ((delegate.kindSet and 0x400) != 0) {
                        if (++count == 1) {
                            node = delegate
                        } else {
                            if (pending == null) {
                                pending = ObjectArrayList(arrayOfNulls<LayoutNode>(16))
                            }
                            if (node != null) {
                                pending.add(node)
                                node = null
                            }
                            pending.add(delegate)
                        }
                    }
                    delegate = delegate.child
                }
                if (count == 1) continue
            }
            // Reached when a node is neither a controller nor a descendable delegate, so the
            // search resumes from the last pushed branch.
            node = NodeTraversal.popOrNull(pending)
        }

        // Then the children, depth first
        if (!root.isAttached) {
            // An unattached root is reported to the log here, but the child walk below still runs.
            InternalLog.fail("visitChildren called on an unattached node")
        }
        // Uses the root's own child link if present, otherwise the NodeTraversal helper fills the
        // stack from the root.
        val branches = ObjectArrayList(arrayOfNulls<LayoutNode>(16))
        val first = root.child
        if (first == null) {
            NodeTraversal.addChildren(branches, root)
        } else {
            branches.add(first)
        }
        while (branches.size != 0) {
            val popped = branches.removeAt(branches.size - 1)
            // Subtrees whose aggregate kinds lack the focus bit are only expanded, not searched
            // node by node.
            if ((popped.aggregateChildKindSet and 0x400) == 0) {
                NodeTraversal.addChildren(branches, popped)
                continue
            }
            // Walks down the child chain to the first focus-target node and searches its delegates
            // the same way as for the root.
            var current: LayoutNode? = popped
            while (current != null) {
                if ((current.kindSet and 0x400) != 0) {
                    var candidate: LayoutNode? = current
                    var nested: ObjectArrayList<LayoutNode>? = null
                    while (candidate != null) {
                        if (candidate is TextFieldController) {
                            if (candidate.focusState.isFocused) {
                                TextFieldController.refreshFocus(candidate)
                            } else {
                                FocusRequests.request(candidate, 7, origin)
                            }
                            return
                        }
                        if ((candidate.kindSet and 0x400) != 0 && candidate is DelegatingNode) {
                            var delegate = candidate.delegate
                            var count = 0
                            while (delegate != null) {
                                if ((delegate.kindSet and 0x400) != 0) {
                                    if (++count == 1) {
                                        candidate = delegate
                                    } else {
                                        if (nested == null) {
                                            nested = ObjectArrayList(arrayOfNulls<LayoutNode>(16))
                                        }
                                        if (candidate != null) {
                                            nested.add(candidate)
                                            candidate = null
                                        }
                                        nested.add(delegate)
                                    }
                                }
                                delegate = delegate.child
                            }
                            if (count == 1) continue
                        }
                        candidate = NodeTraversal.popOrNull(nested)
                    }
                    // After the first focus-target node in the chain has been searched without a
                    // match, the rest of that chain is skipped and the next branch is popped.
                    break
                }
                current = current.child
            }
        }
    }
}
