/*
 * Holds the arguments of three composable bodies and, when the composer invokes it, runs the one
 * chosen by kind. Kind 0 forwards a poll, its text, a flag and two callbacks to the peer summary
 * block. Kind 1 lays out an attachment confirmation panel as one column: a count line, up to six
 * thumbnail rows with file names, an overflow line, a caption field, an option checkbox row, an
 * optional second checkbox row and a note. Kind 2 draws a send button whose click runs a task
 * built from the callback and three states. Each branch closes every composer node and group it
 * opens before it returns.
 */
package app.renbero.ui;

import app.renbero.chat.StateSetter;
import app.renbero.delivery.RenbeRoTask;
import app.renbero.internal.StringResources;
import app.renbero.regex.StringUtils;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.trust.State;
import app.renbero.ui.screens.PeerComposables;
import base.Unit;
import collections.ListUtils;
import composable.ComposableIcon;
import app.chat.action.ResolvedConversationPoll;
import functions.Function0;
import functions.Function1;
import functions.Function2;
import intrinsics.Intrinsics;
import layout.Arrangement;
import layout.ColumnMeasurePolicy;
import layout.ColumnPolicies;
import layout.HorizontalArrangement;
import layout.RowMeasurePolicy;
import layout.RowPolicies;
import layout.SpacedArrangement;
import layout.Spacers;
import material.AppCheckbox;
import material.AppText;
import material.AppTextField;
import material.ColorScheme;
import material.ColorSchemeLocal;
import material.IconButtonHost;
import material.Typography;
import material.TypographyLocal;
import modifier.Alignment;
import modifier.EmptyModifier;
import modifier.Modifier;
import modifier.ModifierMaterializer;
import modifier.VerticalAlignment;
import node.ColumnLayout;
import node.ComposeNodeRoot;
import node.LayoutSetter;
import node.NodeFactory;
import precondition.Preconditions;
import text.TextStyle;

import androidx.compose.foundation.layout.LayoutWeightElement;

import java.util.Iterator;
import java.util.List;

public final class FileListScreen implements Function2 {
    /**
     * Set by the constructor and used by invoke to pick a branch, so the generic slots below mean
     * different things for each kind.
     */
    public final int kind;
    /**
     * The first to fifth slots are untyped and invoke casts them back according to kind, so a slot
     * holding the wrong type fails with ClassCastException when the body is drawn.
     */
    public final Object first;
    public final boolean second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Kind 1: attachmentsState must hold a List of PendingChatAttachment, captionState a String
     * and both option states Booleans; allowExtraOption decides whether the second checkbox row
     * can appear.
     */
    public FileListScreen(boolean allowExtraOption, MutableState attachmentsState, MutableState captionState, MutableState optionState, MutableState extraOptionState) {
        this.kind = 1;
        this.second = allowExtraOption;
        this.third = attachmentsState;
        this.fourth = captionState;
        this.first = optionState;
        this.fifth = extraOptionState;
    }

    /**
     * Kind 2: enabled controls whether the send button accepts clicks, and the three states are
     * handed to the click task together with onSend.
     */
    public FileListScreen(Function1 onSend, boolean enabled, MutableState firstState, MutableState secondState, MutableState thirdState) {
        this.kind = 2;
        this.first = onSend;
        this.second = enabled;
        this.third = firstState;
        this.fourth = secondState;
        this.fifth = thirdState;
    }

    /**
     * Kind 0: the changed argument is not stored; invoke derives its own flags instead.
     */
    public FileListScreen(ResolvedConversationPoll poll, String text, boolean flag, Function1 onSelect, Function0 onDismiss, int changed) {
        this.kind = 0;
        this.third = poll;
        this.fourth = text;
        this.second = flag;
        this.first = onSelect;
        this.fifth = onDismiss;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The flags for the nested call come from a fixed constant, whatever obj2 holds.
                int changed = ComposerUtils.updateChangedFlags(49);
                ResolvedConversationPoll poll = (ResolvedConversationPoll) this.third;
                Function1 onSelect = (Function1) this.first;
                Function0 onDismiss = (Function0) this.fifth;
                PeerComposables.PeerSummaryBlock(poll, (String) this.fourth, this.second, onSelect, onDismiss, composer, changed);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer2 = (Composer) obj;
                int changedFlags = (Integer) obj2;
                // Skip check: with flags 2, (2 & 3) == 2 makes the second argument false, so the
                // composer may skip and the body jumps to the group end; with flags 3 both
                // conditions allow composing and the panel is drawn.
                if (composer2.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                    // One 8-unit value is used both as the column's item spacing and as the gap
                    // between each thumbnail and its file name.
                    float spacing = 8;
                    SpacedArrangement arrangement = Arrangement.spacedBy(spacing);
                    EmptyModifier modifier = EmptyModifier.INSTANCE;
                    ColumnMeasurePolicy columnPolicy = ColumnPolicies.columnMeasurePolicy(arrangement, Alignment.Start, composer2, 6);
                    int columnKeyHash = composer2.compoundKeyHash;
                    CompositionContext columnLocals = composer2.currentLocals();
                    Modifier columnModifier = ModifierMaterializer.materialize(composer2, modifier);
                    ComposeNodeRoot.Companion.getClass();
                    NodeFactory columnFactory = ColumnLayout.constructor;
                    // A node is created only while new content is being inserted; on recomposition
                    // the existing node is reused and the setters below update it. The node stays
                    // open until the matching end(true) after the note text.
                    composer2.startReusableNode();
                    if (composer2.inserting) {
                        composer2.createNode(columnFactory);
                    } else {
                        composer2.useNode();
                    }
                    ComposerUtils.set(composer2, ColumnLayout.setMeasurePolicy, columnPolicy);
                    ComposerUtils.set(composer2, ColumnLayout.setLocals, columnLocals);
                    LayoutSetter columnSetKeyHash = ColumnLayout.setKeyHash;
                    // The key hash is written only for a new node or when the remembered value
                    // differs, so recomposition does not repeat the write.
                    if (composer2.inserting || !Intrinsics.areEqual(composer2.rememberedValue(), columnKeyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(columnKeyHash, composer2, columnKeyHash, columnSetKeyHash);
                    }
                    ComposerUtils.set(composer2, ColumnLayout.setModifier, columnModifier);
                    Object[] countArgs = new Object[1];
                    State attachments = (MutableState) this.third;
                    // The heading count uses the size of the whole list, not the number of rows
                    // shown.
                    countArgs[0] = ((List) attachments.getValue()).size();
                    AppText.Text(StringResources.format(2131820599, countArgs, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                    // Groups the row loop so that the number of rows can change between
                    // compositions; the end(false) after the loop closes it.
                    composer2.startReplaceGroup(221866246);
                    // at most six attachments are listed, the rest only counted
                    Iterator iterator = ListUtils.take((List) attachments.getValue(), 6).iterator();
                    VerticalAlignment centerVertically;
                    while (true) {
                        boolean hasNext = iterator.hasNext();
                        // Assigned before the exit check so it holds CenterVertically after the
                        // loop even when the list is empty, because the option rows further down
                        // use it.
                        centerVertically = Alignment.CenterVertically;
                        if (!hasNext) {
                            break;
                        }
                        // Every element must be a PendingChatAttachment; any other type fails this
                        // cast.
                        PendingChatAttachment attachment = (PendingChatAttachment) iterator.next();
                        RowMeasurePolicy rowPolicy = RowPolicies.rowMeasurePolicy(Arrangement.Start, centerVertically, composer2, 48);
                        int rowKeyHash = composer2.compoundKeyHash;
                        CompositionContext rowLocals = composer2.currentLocals();
                        Modifier rowModifier = ModifierMaterializer.materialize(composer2, modifier);
                        ComposeNodeRoot.Companion.getClass();
                        // Rows use the same node factory as the column; the row measure policy set
                        // below is what lays the children out side by side and centres them
                        // vertically.
                        NodeFactory rowFactory = ColumnLayout.constructor;
                        composer2.startReusableNode();
                        if (composer2.inserting) {
                            composer2.createNode(rowFactory);
                        } else {
                            composer2.useNode();
                        }
                        ComposerUtils.set(composer2, ColumnLayout.setMeasurePolicy, rowPolicy);
                        ComposerUtils.set(composer2, ColumnLayout.setLocals, rowLocals);
                        LayoutSetter rowSetKeyHash = ColumnLayout.setKeyHash;
                        if (composer2.inserting || !Intrinsics.areEqual(composer2.rememberedValue(), rowKeyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(rowKeyHash, composer2, rowKeyHash, rowSetKeyHash);
                        }
                        ComposerUtils.set(composer2, ColumnLayout.setModifier, rowModifier);
                        // Each row holds, in order, a thumbnail, a fixed spacer and the weighted
                        // name text.
                        PeerComposables.AttachmentThumbnail(attachment.uri, composer2, 0);
                        Spacers.Spacer(composer2, androidx.compose.foundation.layout.c_2.l(modifier, spacing));
                        // Name examples: the segment "docs/report.pdf" gives "report.pdf"; the
                        // segment "report.pdf", which has no slash, comes back whole through the
                        // fallback argument; a URI with no last segment shows "file".
                        String lastPathSegment = attachment.uri.getLastPathSegment();
                        String fileName = lastPathSegment != null ? StringUtils.substringAfterLast(lastPathSegment, '/', lastPathSegment)
                                : "file";
                        TextStyle fileNameStyle = ((Typography) composer2.consume(TypographyLocal.LOCAL)).bodySmall;
                        if (!(1.0F > 0.0)) {
                            Preconditions.throwIllegalArgument("invalid weight; must be greater than zero");
                        }
                        // Weight 1 with fill makes the name take the width left over after the
                        // thumbnail and the spacer.
                        AppText.Text(fileName, new LayoutWeightElement(1.0F, true), 0L, 0L, null, null, 0L, null, 0L, 0, false, 1, 0, fileNameStyle, composer2, 0, 3072, 57340);
                        // Closes the row node opened in this pass, so each pass opens and closes
                        // exactly one node.
                        composer2.end(true);
                    }
                    composer2.end(false);
                    // Overflow line: with 9 attachments six rows are drawn and the text receives 9
                    // - 6 = 3.
                    if (((List) attachments.getValue()).size() > 6) {
                        composer2.startReplaceGroup(-1711420850);
                        AppText.Text(StringResources.format(2131820594, new Object[]{((List) attachments.getValue()).size() - 6}, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                    } else {
                        // An empty group under its own key keeps the group sequence the same when
                        // there is no overflow.
                        composer2.startReplaceGroup(-1790479313);
                    }
                    composer2.end(false);
                    MutableState captionState = (MutableState) this.fourth;
                    String caption = (String) captionState.getValue();
                    Object onCaptionChange = composer2.rememberedValue();
                    EmptyMarker emptyMarker = ComposerCompanion.EMPTY;
                    // The change handler is built once, on the first composition while the slot is
                    // still empty, and is reused afterwards, so the text field gets the same
                    // function each time.
                    if (onCaptionChange == emptyMarker) {
                        onCaptionChange = new StateSetter(captionState, 18);
                        composer2.updateRememberedValue(onCaptionChange);
                    }
                    AppTextField.TextField(caption, (Function1) onCaptionChange, null, false, null, ComposableSingletons.captionLabel, null, null, null, null, null, false, 4, 2, null, null, composer2, 1572912, 905969664, 7602108);
                    HorizontalArrangement start = Arrangement.Start;
                    // The checkbox row reuses the start arrangement and the vertical centring from
                    // the attachment rows.
                    RowMeasurePolicy optionPolicy = RowPolicies.rowMeasurePolicy(start, centerVertically, composer2, 48);
                    int optionKeyHash = composer2.compoundKeyHash;
                    CompositionContext optionLocals = composer2.currentLocals();
                    Modifier optionModifier = ModifierMaterializer.materialize(composer2, modifier);
                    ComposeNodeRoot.Companion.getClass();
                    NodeFactory optionFactory = ColumnLayout.constructor;
                    composer2.startReusableNode();
                    if (composer2.inserting) {
                        composer2.createNode(optionFactory);
                    } else {
                        composer2.useNode();
                    }
                    // The setters are kept in locals because the extra option row below applies
                    // them again.
                    LayoutSetter setMeasurePolicy = ColumnLayout.setMeasurePolicy;
                    ComposerUtils.set(composer2, setMeasurePolicy, optionPolicy);
                    LayoutSetter setLocals = ColumnLayout.setLocals;
                    ComposerUtils.set(composer2, setLocals, optionLocals);
                    LayoutSetter optionSetKeyHash = ColumnLayout.setKeyHash;
                    if (composer2.inserting || !Intrinsics.areEqual(composer2.rememberedValue(), optionKeyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(optionKeyHash, composer2, optionKeyHash, optionSetKeyHash);
                    }
                    LayoutSetter setModifier = ColumnLayout.setModifier;
                    ComposerUtils.set(composer2, setModifier, optionModifier);
                    MutableState optionState = (MutableState) this.first;
                    boolean optionChecked = (Boolean) optionState.getValue();
                    Object onOptionChange = composer2.rememberedValue();
                    MutableState extraOptionState = (MutableState) this.fifth;
                    // Remembered once, like the caption handler; it receives both the option state
                    // and the extra option state.
                    if (onOptionChange == emptyMarker) {
                        onOptionChange = new PermissionStateHandler(optionState, extraOptionState, 1);
                        composer2.updateRememberedValue(onOptionChange);
                    }
                    AppCheckbox.Checkbox(optionChecked, (Function1) onOptionChange, null, false, null, composer2, 48, 60);
                    // The label sits to the right of the checkbox in the same row.
                    AppText.Text(StringResources.get(2131820601, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                    // Closes the option row node.
                    composer2.end(true);
                    // the extra option is offered only for a single attachment while the first option is off
                    if (this.second && ((List) attachments.getValue()).size() == 1 && !(Boolean) optionState.getValue()) {
                        // Example: with allowExtraOption true, one attachment and the option
                        // unchecked, this row is shown; two attachments or a checked option go to
                        // the empty group instead.
                        composer2.startReplaceGroup(-1710323078);
                        RowMeasurePolicy extraPolicy = RowPolicies.rowMeasurePolicy(start, centerVertically, composer2, 48);
                        int extraKeyHash = composer2.compoundKeyHash;
                        CompositionContext extraLocals = composer2.currentLocals();
                        Modifier extraModifier = ModifierMaterializer.materialize(composer2, modifier);
                        composer2.startReusableNode();
                        if (composer2.inserting) {
                            // Uses the same factory and setters as the option row, since both rows
                            // are the same kind of node.
                            composer2.createNode(optionFactory);
                        } else {
                            composer2.useNode();
                        }
                        ComposerUtils.set(composer2, setMeasurePolicy, extraPolicy);
                        ComposerUtils.set(composer2, setLocals, extraLocals);
                        if (composer2.inserting || !Intrinsics.areEqual(composer2.rememberedValue(), extraKeyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(extraKeyHash, composer2, extraKeyHash, optionSetKeyHash);
                        }
                        ComposerUtils.set(composer2, setModifier, extraModifier);
                        boolean extraChecked = (Boolean) extraOptionState.getValue();
                        Object onExtraChange = composer2.rememberedValue();
                        if (onExtraChange == emptyMarker) {
                            // Remembered in a slot of its own, separate from the option handler.
                            onExtraChange = new StateSetter(extraOptionState, 19);
                            composer2.updateRememberedValue(onExtraChange);
                        }
                        AppCheckbox.Checkbox(extraChecked, (Function1) onExtraChange, null, false, null, composer2, 48, 60);
                        AppText.Text(StringResources.get(2131820602, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                        composer2.end(true);
                    } else {
                        // Uses the same empty-group key as the overflow branch and applies when
                        // the extra row is hidden.
                        composer2.startReplaceGroup(-1790479313);
                    }
                    composer2.end(false);
                    String note = StringResources.get(2131820582, composer2);
                    TextStyle noteStyle = ((Typography) composer2.consume(TypographyLocal.LOCAL)).labelSmall;
                    // The note uses the theme's small label style and its on-surface-variant
                    // colour, both read from composition locals.
                    AppText.Text(note, null, ((ColorScheme) composer2.consume(ColorSchemeLocal.LOCAL)).onSurfaceVariant, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, noteStyle, composer2, 0, 0, 65530);
                    // Closes the column node opened at the start of the panel.
                    composer2.end(true);
                } else {
                    // Skipping is allowed and nothing has changed, so the whole panel stays as it
                    // was last composed.
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer composer3 = (Composer) obj;
                int changedFlags = (Integer) obj2;
                if (composer3.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                    Function1 onSend = (Function1) this.first;
                    // The click task is rebuilt when onSend differs from the one seen in the
                    // previous composition, or when nothing is remembered yet, so a new callback
                    // is not hidden behind an old task; a change in the states alone does not
                    // cause a rebuild.
                    boolean changed = composer3.changed(onSend);
                    Object onClick = composer3.rememberedValue();
                    if (changed || onClick == ComposerCompanion.EMPTY) {
                        onClick = new RenbeRoTask(onSend, (MutableState) this.third, (MutableState) this.fourth, (MutableState) this.fifth, 8);
                        composer3.updateRememberedValue(onClick);
                    }
                    Function0 action = (Function0) onClick;
                    ComposableIcon composableIcon = ComposableSingletons.sendButtonLabel;
                    // The stored boolean sets whether the button is enabled, and a shared icon
                    // label supplies its content.
                    IconButtonHost.Button(action, null, this.second, null, null, null, composableIcon, composer3, 805306368, 506);
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
