/*
 * Draws the incoming-call screen. Variant 0, from the three-argument constructor, fills the screen
 * with a column: a weighted spacer, a header with the caller name and a label chosen by isVideo,
 * another weighted spacer, then a full-width row with decline and accept buttons. The buttons are
 * wired to onDecline and onAccept. Variant 1, from the four-argument constructor, hands the same
 * call and callbacks to CallUiComponents.incomingCallScreen.
 */
package screens;

import support.Strings;

import androidx.compose.foundation.layout.FillElement;

public final class IncomingCallContent implements functions.Block2 {
    public final int variant;
    public final calls.IncomingCall call;
    public final functions.Block0 onDecline;
    public final functions.Block0 onAccept;

    public IncomingCallContent(calls.IncomingCall call, functions.Block0 onDecline, functions.Block0 onAccept) {
        this.variant = 0;
        this.call = call;
        this.onDecline = onDecline;
        this.onAccept = onAccept;
    }

    public IncomingCallContent(calls.IncomingCall call, functions.Block0 onDecline, functions.Block0 onAccept,
            int ignored) {
        this.variant = 1;
        this.call = call;
        this.onDecline = onDecline;
        this.onAccept = onAccept;
    }

    @Override
    public final Object apply(Object o1, Object o2) {
        lang.UnitValue unit = lang.UnitValue.INSTANCE;
        calls.IncomingCall call = this.call;
        switch (this.variant) {
            case 0:
                {
                    runtime.ComposeContext composer = (runtime.ComposeContext) o1;
                    int changed = (Integer) o2;
                    // When the composer declines to run, skipToGroupEnd keeps the whole column
                    // from the previous pass.
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        ui.EmptyModifier modifier = ui.EmptyModifier.INSTANCE;
                        FillElement fillMaxSize = androidx.compose.foundation.layout.Sizes.fillMaxSize;
                        ui.HorizontalBias centerHorizontally = ui.Alignments.centerHorizontally;
                        layout.VerticalArrangement top = layout.Arrangements.top;
                        // Children are spaced 10 apart and centered horizontally. The two equal
                        // weighted spacers split the leftover height, so the header sits midway
                        // between the top and the button row.
                        layout.ColumnPolicy columnPolicy = layout.ColumnMeasure.policy(
                                new layout.SpacedArrangement(10, false, new layout.SpacingAlignment(2, 1)),
                                centerHorizontally, composer, 54);
                        int keyHash = composer.keyHash;
                        runtime.LocalMap locals = composer.currentLocals();
                        ui.ModifierChain materialized = ui.ModifierMaterializer.materialize(composer, fillMaxSize);
                        node.UiNode.COMPANION.getClass();
                        node.NodeFactory factory = node.NodeSetters.factory;
                        // Reuse or create the layout node, then apply policy, locals, key hash and modifier.
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }
                        node.NodeSetter setMeasurePolicy = node.NodeSetters.setMeasurePolicy;
                        runtime.ComposeSupport.set(composer, setMeasurePolicy, columnPolicy);
                        node.NodeSetter setLocals = node.NodeSetters.setLocals;
                        runtime.ComposeSupport.set(composer, setLocals, locals);
                        node.NodeSetter setKeyHash = node.NodeSetters.setKeyHash;
                        // The key hash is written only on insertion or when it differs from the
                        // remembered value, so unchanged passes skip the write.
                        if (composer.inserting || !intrinsics.Checks.areEqual(composer.rememberedValue(), keyHash)) {
                            com.google.crypto.tink.shaded.protobuf.OutlinedCalls.applyKeyHash(keyHash, composer,
                                    keyHash, setKeyHash);
                        }
                        node.NodeSetter setModifier = node.NodeSetters.setModifier;
                        runtime.ComposeSupport.set(composer, setModifier, materialized);
                        layout.Spacers.spacer(composer, layout.Weights.weighted(modifier));
                        CallUiComponents.callHeader(call.callerName,
                                Strings.stringResource(call.isVideo ? 2131820654 : 2131820655, composer), null,
                                composer, 384);
                        layout.Spacers.spacer(composer, layout.Weights.weighted(modifier));
                        // The row spans the full width and gets padding 24 on one edge.
                        ui.ModifierChain rowModifier = androidx.compose.foundation.layout.Paddings.paddingEdges(
                                androidx.compose.foundation.layout.Sizes.fillMaxWidth(modifier, 1.0F), 0.0F, 0.0F,
                                0.0F, 24, 7);
                        // spaceEvenly leaves equal gaps before, between and after the two buttons.
                        layout.RowPolicy rowPolicy = layout.RowMeasure.policy(layout.Arrangements.spaceEvenly,
                                ui.Alignments.centerVertically, composer, 6);
                        int rowKeyHash = composer.keyHash;
                        runtime.LocalMap rowLocals = composer.currentLocals();
                        ui.ModifierChain rowMaterialized = ui.ModifierMaterializer.materialize(composer, rowModifier);
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }
                        runtime.ComposeSupport.set(composer, setMeasurePolicy, rowPolicy);
                        runtime.ComposeSupport.set(composer, setLocals, rowLocals);
                        if (composer.inserting
                                || !intrinsics.Checks.areEqual(composer.rememberedValue(), rowKeyHash)) {
                            com.google.crypto.tink.shaded.protobuf.OutlinedCalls.applyKeyHash(rowKeyHash, composer,
                                    rowKeyHash, setKeyHash);
                        }
                        runtime.ComposeSupport.set(composer, setModifier, rowMaterialized);
                        // Each button receives an icon, a fixed color, a label resource and its
                        // callback. Decline comes first, so it is laid out at the start of the
                        // row.
                        CallUiComponents.actionButton(icons.DeclineIcon.get(),
                                graphics.GraphicsHelpers.color(4291176488L), 2131820640, onDecline, composer, 48);
                        CallUiComponents.actionButton(icons.AcceptIcon.get(),
                                graphics.GraphicsHelpers.color(4281236786L), 2131820633, onAccept, composer, 48);
                        // The first end closes the row node and the second closes the column node,
                        // matching the two startReusableNode calls.
                        composer.end(true);
                        composer.end(true);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            default:
                {
                    runtime.ComposeContext composer = (runtime.ComposeContext) o1;
                    ((Integer) o2).getClass();
                    // Flags derived from 1 by updateChangedFlags replace the caller's flags for
                    // incomingCallScreen.
                    int flags = runtime.ComposeSupport.updateChangedFlags(1);
                    CallUiComponents.incomingCallScreen(call, onDecline, onAccept, composer, flags);
                    return unit;
                }
        }
    }
}
