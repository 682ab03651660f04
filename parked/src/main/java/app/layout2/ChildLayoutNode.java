/*
 * Gives a LayoutNode2 a second way to measure, running the owner's measure policy against the
 * child layout of the next coordinator rather than against that coordinator itself. Intrinsic
 * sizes and measure all follow one path: read the owner's current policy, step to
 * owner.coordinator, take its child layout and delegate to the policy with this node and that
 * child. Alignment lines computed here are cached in cachedAlignmentLines, and the owner reads
 * that cache instead of calculating its own.
 */
package app.layout2;

public final class ChildLayoutNode extends ViewHolder {
    /**
     * The owner's policy and coordinator are read on every call, so a policy swapped in through
     * setMeasurePolicy takes effect here at once.
     */
    public final LayoutNode2 owner;

    public ChildLayoutNode(LayoutNode2 layoutNode) {
        super(layoutNode);
        this.owner = layoutNode;
    }

    @Override
    public int minIntrinsicWidth(int i) {
        SessionInfo measurePolicy = this.owner.measurePolicy;
        LayoutNode2 layoutNode = this.owner;
        SessionRoute coordinator = layoutNode.coordinator;
        Preconditions.Intrinsics.checkNotNull(coordinator);
        // The next coordinator is expected to have a child layout already, such as one made by
        // ensureChildLayout; a null here fails the check.
        ViewHolder childLayout = coordinator.getChildLayout();
        Preconditions.Intrinsics.checkNotNull(childLayout);
        return measurePolicy.minIntrinsicWidth(this, childLayout, i);
    }

    @Override
    public int maxIntrinsicWidth(int i) {
        SessionInfo measurePolicy = this.owner.measurePolicy;
        LayoutNode2 layoutNode = this.owner;
        SessionRoute coordinator = layoutNode.coordinator;
        Preconditions.Intrinsics.checkNotNull(coordinator);
        ViewHolder childLayout = coordinator.getChildLayout();
        Preconditions.Intrinsics.checkNotNull(childLayout);
        return measurePolicy.maxIntrinsicWidth(this, childLayout, i);
    }

    @Override
    public int minIntrinsicHeight(int i) {
        SessionInfo measurePolicy = this.owner.measurePolicy;
        LayoutNode2 layoutNode = this.owner;
        SessionRoute coordinator = layoutNode.coordinator;
        Preconditions.Intrinsics.checkNotNull(coordinator);
        ViewHolder childLayout = coordinator.getChildLayout();
        Preconditions.Intrinsics.checkNotNull(childLayout);
        return measurePolicy.minIntrinsicHeight(this, childLayout, i);
    }

    @Override
    public int maxIntrinsicHeight(int i) {
        SessionInfo measurePolicy = this.owner.measurePolicy;
        LayoutNode2 layoutNode = this.owner;
        SessionRoute coordinator = layoutNode.coordinator;
        Preconditions.Intrinsics.checkNotNull(coordinator);
        ViewHolder childLayout = coordinator.getChildLayout();
        Preconditions.Intrinsics.checkNotNull(childLayout);
        return measurePolicy.maxIntrinsicHeight(this, childLayout, i);
    }

    @Override
    public int alignmentLine(placement.AlignmentKey alignmentLine) {
        int position = ManifestEntryItem.calculateAlignment(this, alignmentLine);
        // Stores each computed position so that LayoutNode2.alignmentLine can answer from the
        // cache; asking for the same line again recomputes it and overwrites the entry.
        cachedAlignmentLines.set(alignmentLine, position);
        return position;
    }

    @Override
    public placement.PlaceableNode measure(long constraints) {
        // Constraints are recorded before the policy runs; the policy's result is then applied to
        // this node, and the node itself is returned as the placeable.
        setConstraints(constraints);
        new geometry.PackedConstraints(constraints);
        LayoutNode2 layoutNode = this.owner;
        layoutNode.getClass();
        SessionInfo measurePolicy = layoutNode.measurePolicy;
        SessionRoute coordinator = layoutNode.coordinator;
        Preconditions.Intrinsics.checkNotNull(coordinator);
        ViewHolder childLayout = coordinator.getChildLayout();
        Preconditions.Intrinsics.checkNotNull(childLayout);
        ViewHolder.applyMeasuredResult(this, measurePolicy.measure(this, childLayout, constraints));
        return this;
    }
}
