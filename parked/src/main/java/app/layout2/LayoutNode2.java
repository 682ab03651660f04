/*
 * Measures, places and draws one layer of a node tree through a measure policy that can be
 * replaced, always measuring against the next coordinator in the chain. It may own a
 * ChildLayoutNode that runs the same policy against the next coordinator's child layout and caches
 * alignment lines, which alignmentLine here reads back. Drawing delegates to the wrapped
 * coordinator first and then outlines the measured bounds when the owner view asks for layout
 * bounds.
 */
package app.layout2;

public final class LayoutNode2 extends SessionRoute {
    /**
     * Shared by every instance and built once in the static block: colour BOUNDS, a 1-pixel stroke
     * and style 1.
     */
    public static final graphics.PaintHandle layoutBoundsPaint;
    public ChildLayoutNode childLayout;
    public SessionInfo measurePolicy;

    static {
        graphics.PaintHandle paint = drawing.PaintFactory.newPaint();
        int defaultColor = drawing.ColorValues.DEFAULT;
        paint.setColor(drawing.ColorValues.BOUNDS);
        paint.setStrokeWidth(1.0f);
        paint.setStyle(1);
        layoutBoundsPaint = paint;
    }

    public LayoutNode2(NodeCoordinator node, SessionInfo measurePolicy) {
        super(node);
        this.measurePolicy = measurePolicy;
        // The child layout is made up front only when the node has a lookahead root; otherwise
        // ensureChildLayout makes it the first time it is needed.
        this.childLayout = node.lookaheadRoot != null ? new ChildLayoutNode(this) : null;
        // nodes carrying kind bit 0x200 are not supported here
        if ((((modifier.ModifierElementNode) measurePolicy).node.kindSet & 512) != 0) {
            throw new ClassCastException();
        }
    }

    @Override
    public void draw(drawing.CanvasHandle canvas, layers.LayerHandle layer) {
        SessionRoute coordinator = this.coordinator;
        Preconditions.Intrinsics.checkNotNull(coordinator);
        coordinator.drawNode(canvas, layer);
        if (((platform.OwnerView) ApplyAnswerContinuation.requireOwner(this.node)).getShowLayoutBounds()) {
            long size = this.measuredSize;
            // Width is the high 32 bits of the packed size and height is the low 32 bits. The 0.5
            // inset puts the 1-pixel stroke on the edge pixels: a 100×40 size draws from (0.5,
            // 0.5) to (99.5, 39.5).
            canvas.drawRect(0.5f, 0.5f, ((int) (size >> 32)) - 0.5f, ((int) (size & 4294967295L)) - 0.5f, layoutBoundsPaint);
        }
    }

    @Override
    public void ensureChildLayout() {
        // Calling this again keeps the existing child layout and the alignment lines cached in it.
        if (this.childLayout == null) {
            this.childLayout = new ChildLayoutNode(this);
        }
    }

    @Override
    public ViewHolder getChildLayout() {
        return this.childLayout;
    }

    @Override
    public modifier.ModifierElementNode getLayoutSpec() {
        return ((modifier.ModifierElementNode) this.measurePolicy).node;
    }

    public final void setMeasurePolicy(SessionInfo measurePolicy) {
        // A policy equal to the current one skips the kind check, so only a different policy can
        // raise the ClassCastException.
        if (!measurePolicy.equals(this.measurePolicy) && (((modifier.ModifierElementNode) measurePolicy).node.kindSet & 512) != 0) {
            throw new ClassCastException();
        }
        this.measurePolicy = measurePolicy;
    }

    @Override
    public int minIntrinsicWidth(int i) {
        SessionInfo measurePolicy = this.measurePolicy;
        SessionRoute coordinator = this.coordinator;
        Preconditions.Intrinsics.checkNotNull(coordinator);
        // Intrinsics pass this node and the next coordinator to the policy, while ChildLayoutNode
        // passes the coordinator's child layout instead.
        return measurePolicy.minIntrinsicWidth(this, coordinator, i);
    }

    @Override
    public int maxIntrinsicWidth(int i) {
        SessionInfo measurePolicy = this.measurePolicy;
        SessionRoute coordinator = this.coordinator;
        Preconditions.Intrinsics.checkNotNull(coordinator);
        return measurePolicy.maxIntrinsicWidth(this, coordinator, i);
    }

    @Override
    public int minIntrinsicHeight(int i) {
        SessionInfo measurePolicy = this.measurePolicy;
        SessionRoute coordinator = this.coordinator;
        Preconditions.Intrinsics.checkNotNull(coordinator);
        return measurePolicy.minIntrinsicHeight(this, coordinator, i);
    }

    @Override
    public int maxIntrinsicHeight(int i) {
        SessionInfo measurePolicy = this.measurePolicy;
        SessionRoute coordinator = this.coordinator;
        Preconditions.Intrinsics.checkNotNull(coordinator);
        return measurePolicy.maxIntrinsicHeight(this, coordinator, i);
    }

    @Override
    public void placeAt(long position, float zIndex, functions.Function1 layerBlock) {
        placeWithLayer(position, zIndex, layerBlock);
        // onPlaced and the coordinator update run only when placed is still false after
        // placeWithLayer.
        if (this.placed) {
            return;
        }
        onPlaced();
        getNodeCoordinator().update();
        Preconditions.Intrinsics.checkNotNull(this.coordinator);
    }

    @Override
    public placement.PlaceableNode measure(long constraints) {
        setConstraints(constraints);
        SessionInfo measurePolicy = this.measurePolicy;
        SessionRoute coordinator = this.coordinator;
        Preconditions.Intrinsics.checkNotNull(coordinator);
        // Because the node itself is returned as the placeable, the later placeAt acts on the same
        // object that holds this measured result.
        setMeasuredResult(measurePolicy.measure(this, coordinator, constraints));
        afterMeasure();
        return this;
    }

    @Override
    public int alignmentLine(placement.AlignmentKey line) {
        ViewHolder childLayout = this.childLayout;
        // When a child layout exists, the answer comes only from the cache that
        // ChildLayoutNode.alignmentLine fills. A line never computed there returns
        // Integer.MIN_VALUE and is not calculated now.
        if (childLayout != null) {
            maps.ObjectIntTable alignmentLines = childLayout.cachedAlignmentLines;
            int index = alignmentLines.indexOf(line);
            if (index < 0) {
                return Integer.MIN_VALUE;
            }
            return alignmentLines.values[index];
        }
        return ManifestEntryItem.calculateAlignment(this, line);
    }
}
