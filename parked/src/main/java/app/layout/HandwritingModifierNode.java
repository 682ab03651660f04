/*
 * A node that handles pointer input, focus and layout for handwriting. Pointer events and
 * cancellation go straight to a HandwritingDelegate, which the constructor builds around a
 * HandwritingCallback. Focus events update a flag. touchBoundsPadding reports extra touch area in
 * pixels, using the density of the layout node.
 */
package app.layout;

import app.layout.density.ViewDensity;

import app.layout.focus.FocusEventData;
import app.layout.focus.FocusEventNode;
import app.layout.focus.LayoutAwareNode;

import app.layout.handwriting.HandwritingCallback;

import app.layout.input.HandwritingDelegate;
import app.layout.input.PointerEvents;

import app.layout.ui.BoundsExpansion;
import app.layout.ui.HandwritingArea;
import app.layout.ui.LayoutNodeAccess;
import app.layout.ui.PointerInputNode;
import app.layout.ui.RectFactory;

import j1.j_2;
import j1.k_2;

import p1.m_2;

public final class HandwritingModifierNode extends m_2 implements PointerInputNode, FocusEventNode, LayoutAwareNode {
    public final HandwritingDelegate delegate;
    public boolean focused;
    public H6.a_2 scope;

    public HandwritingModifierNode(H6.a_2 scope) {
        this.scope = scope;
        HandwritingCallback callback = new HandwritingCallback(this, 3);
        j_2 emptyEvent = PointerEvents.EMPTY;
        HandwritingDelegate handwritingDelegate = new HandwritingDelegate(null, null, null, callback);
        // The same delegate instance is handed to H0 and then stored in delegate, so the pointer
        // calls below reach that instance.
        H0(handwritingDelegate);
        this.delegate = handwritingDelegate;
    }

    @Override
    public void onPointerEvent(j_2 pointerEvent, k_2 pass, long bounds) {
        this.delegate.onPointerEvent(pointerEvent, pass, bounds);
    }

    @Override
    public void onFocusEvent(FocusEventData focusEventData) {
        // Overwritten on every focus event, so it holds only the latest focus state.
        this.focused = focusEventData.isFocused();
    }

    @Override
    public void onCancelPointerInput() {
        this.delegate.onCancelPointerInput();
    }

    // Expands the touch bounds by the handwriting area, converted to pixels.
    @Override
    public long touchBoundsPadding() {
        HandwritingArea padding = androidx.compose.foundation.text.handwriting.a_2.a;
        ViewDensity density = LayoutNodeAccess.requireLayoutNode(this).density;
        // getClass() makes a null padding object fail with a NullPointerException before any
        // conversion.
        padding.getClass();
        int noExpansion = BoundsExpansion.NONE;
        // Each side is rounded to pixels separately, using the node's density, and the four values
        // are packed into one long in start, top, end, bottom order.
        return RectFactory.pack(density.roundToPx(padding.start), density.roundToPx(padding.top), density.roundToPx(padding.end), density.roundToPx(padding.bottom));
    }
}
