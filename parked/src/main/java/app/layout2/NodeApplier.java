/*
 * Applies tree edits to NodeCoordinator children through a cursor, current, which starts at the
 * root. push saves current on the stack and moves into a node, and pop goes back to the saved one.
 * Insert, move, range removal and clear all act on whatever current is at that moment. Pushes and
 * pops must stay balanced, because pop on an empty stack throws IndexOutOfBoundsException. reset
 * empties the stack, puts the cursor back on the root and resets the root's children.
 */
package app.layout2;

import java.util.ArrayList;

import applier.TreeApplier;

public final class NodeApplier implements TreeApplier {
    public final ArrayList stack;
    public Object current;
    public final NodeCoordinator root;

    public NodeApplier(NodeCoordinator root) {
        this.root = root;
        this.stack = new ArrayList<>();
        this.current = root;
    }

    public final void reset() {
        this.stack.clear();
        this.current = this.root;
        this.root.resetChildren();
    }

    @Override
    public final void push(Object node) {
        Object previous = this.current;
        this.stack.add(previous);
        this.current = node;
    }

    public final void invalidateRoot() {
        // Only an attached owner is invalidated; with no owner the call does nothing.
        platform.OwnerView ownerView = this.root.owner;
        if (ownerView != null) {
            ownerView.invalidate();
        }
    }

    @Override
    public final void insertAt(int i, Object node) {
        // Nodes must be NodeCoordinator instances, and any other type throws ClassCastException
        // here.
        NodeCoordinator child = (NodeCoordinator) node;
        ((NodeCoordinator) this.current).insertAt(i, child);
    }

    @Override
    public final void move(int i, int i2, int i3) {
        ((NodeCoordinator) this.current).moveChild(i, i2, i3);
    }

    @Override
    public final void pop() {
        ArrayList arrayList = this.stack;
        this.current = arrayList.remove(arrayList.size() - 1);
    }

    @Override
    public final void remove(int i, Object node) {
        NodeCoordinator child = (NodeCoordinator) node;
    }

    @Override
    public final void clear() {
        ((NodeCoordinator) this.current).removeAll();
    }

    @Override
    public final Object getCurrent() {
        return this.current;
    }

    @Override
    public final void removeRange(int i, int i2) {
        ((NodeCoordinator) this.current).removeAt(i, i2);
    }
}
