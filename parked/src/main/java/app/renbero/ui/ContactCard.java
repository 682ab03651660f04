/*
 * Composable body for one contact entry, emitting a padded, full-width column that holds a title,
 * a colored status line, a row of action buttons and an optional error line. The title and status
 * come from the entry and the directory presentation. The row's main button is picked from the
 * presentation's action, and an extra outlined button appears only while the status is
 * REQUEST_SENT. Click handlers are kept in the composer's remembered slots and rebuilt only when
 * their keyed inputs change. Each start call on the composer is paired with an endGroup so the
 * slot table stays aligned.
 */
package app.renbero.ui;

import androidx.compose.foundation.layout.Paddings;
import androidx.compose.foundation.layout.Sizes;

import app.renbero.RenbeRoApp;
import app.renbero.protocol.HexKt;
import app.renbero.shared.ui.ContactDirectoryStatus;
import base.UnitValue;
import app.renbero.delivery2.PeerInfo;
import app.renbero.delivery2.PersonInfo;
import coroutines.TaskScope;
import app.renbero.dedup.TrustRequestRecord;
import errors.ExhaustiveBranchException;
import functions.ContentFunction3;
import functions.Function0;
import functions.Function1;
import lambdas.ComposeLambdaFactory;
import lang.Equality;
import layout.Arrangements;
import layout.ColumnPolicies;
import layout.ColumnPolicy;
import layout.RowPolicies;
import layout.RowPolicy;
import material.IconButtonHost;
import material.Palette;
import material.PaletteLocal;
import material.Texts;
import material.TypographyLocal;
import material.TypographySet;
import modifier.Alignments;
import modifier.ModifierRoot;
import modifier.Modifiers;
import modifier.UiModifier;
import node.NodeConstructor;
import node.NodeOps;
import node.NodeSetter;
import app.renbero.help.ContactDirectoryPresentation;
import resources.StringResources;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import runtime.CompositionLocals;
import runtime.EmptyValue;
import snapshots.StateMap;
import text.TextAppearance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class ContactCard implements ContentFunction3 {
    public final PersonInfo entry;
    public final ContactDirectoryPresentation contact;
    public final String contactKey;
    public final String alias;
    public final LinkedHashMap contactMap;
    public final RenbeRoApp chatApp;
    public final Function1 onAction;
    public final TaskScope scope;
    /**
     * When true, the trust request button is disabled and its label switches.
     */
    public final boolean canReply;
    public final Function0 onTap;
    /**
     * This map is looked up with the lowercase hex form of peer public keys, so its keys must be
     * stored in lowercase to match.
     */
    public final LinkedHashMap peerLookup;
    /**
     * Read for contactKey to decide whether the error line shows, and also handed to the trust
     * request action.
     */
    public final StateMap visibility;
    public final StateMap nameState;

    public ContactCard(PersonInfo entry2, ContactDirectoryPresentation contact2, String str, String str2, LinkedHashMap linkedHashMap, RenbeRoApp chatApp2, Function1 function1, TaskScope taskScope, boolean z, Function0 function0, LinkedHashMap linkedHashMap2, StateMap visibility2, StateMap nameState2) {
        this.entry = entry2;
        this.contact = contact2;
        this.contactKey = str;
        this.alias = str2;
        this.contactMap = linkedHashMap;
        this.chatApp = chatApp2;
        this.onAction = function1;
        this.scope = taskScope;
        this.canReply = z;
        this.onTap = function0;
        this.peerLookup = linkedHashMap2;
        this.visibility = visibility2;
        this.nameState = nameState2;
    }

    @Override
    public final Object render(Object scope, Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = ((Number) changedArg).intValue();
        // The whole card is skipped when the composer reports its inputs unchanged and skipping is
        // allowed.
        if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
            ModifierRoot modifierRoot = ModifierRoot.INSTANCE;
            // The column is full width with 16 padding, and it spaces its children 8 apart and
            // aligns them to the start.
            UiModifier paddedModifier = Paddings.padding(Sizes.fillWidth(modifierRoot, 1.0f), 16);
            ColumnPolicy columnPolicy = ColumnPolicies.create(Arrangements.spacedBy(8), Alignments.START, composer, 6);
            int keyHash = composer.compoundKeyHash;
            CompositionLocals locals = composer.currentCompositionLocalMap();
            UiModifier columnModifier = Modifiers.materialize(composer, paddedModifier);
            NodeConstructor constructor = NodeOps.CONSTRUCTOR;
            // Starts the column node: a new node is created on first insertion, otherwise the
            // existing one is reused, and the setters below update it in place.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            ComposerUtils.setProperty(composer, NodeOps.SET_MEASURE_POLICY, columnPolicy);
            ComposerUtils.setProperty(composer, NodeOps.SET_LOCALS, locals);
            NodeSetter setKeyHash = NodeOps.SET_KEY_HASH;
            // The key hash is written only on insertion or when the remembered value differs, so
            // an unchanged node is not touched.
            if (composer.inserting || !Equality.areEqual(composer.rememberedValue(), keyHash)) {
                com.google.crypto.tink.shaded.protobuf.OutlinedCalls.applyKeyHash(keyHash, composer, keyHash, setKeyHash);
            }
            ComposerUtils.setProperty(composer, NodeOps.SET_MODIFIER, columnModifier);
            // The peer list is used both for the fallback title and for the trust request lookup
            // further down.
            String s = this.entry.getDisplayName();
            List<PeerInfo> list = this.entry.peers;
            // With no display name, a fallback title is used instead. Each branch opens its own
            // replace group so the slot layouts of the two branches are kept apart.
            if (s == null) {
                composer.startReplaceGroup(-1725268492);
                // Fallback title depends on whether any peer is reachable.
                int labelRes = 2131821448;
                // The loop stops at the first reachable peer; when there are no peers, or none is
                // reachable, the first resource stays.
                for (PeerInfo peer : list) {
                    if (peer.reachable) {
                        labelRes = 2131821431;
                        break;
                    }
                }
                s = StringResources.get(labelRes, composer);
            } else {
                composer.startReplaceGroup(-1725269174);
            }
            // Closes whichever replace group the branch above opened.
            composer.endGroup(false);
            TextAppearance titleStyle = ((TypographySet) composer.consume(TypographyLocal.INSTANCE)).titleMedium;
            Texts.text(s, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65534);
            ContactDirectoryStatus status = this.contact.status;
            int statusRes;
            // Each of the nine status ordinals maps to its own string resource, and an ordinal
            // outside 0 to 8 throws ExhaustiveBranchException.
            switch (status.ordinal()) {
                case 0:
                    statusRes = 2131821461;
                    break;
                case 1:
                    statusRes = 2131821465;
                    break;
                case 2:
                    statusRes = 2131821464;
                    break;
                case 3:
                    statusRes = 2131821463;
                    break;
                case 4:
                    statusRes = 2131821041;
                    break;
                case 5:
                    statusRes = 2131821042;
                    break;
                case 6:
                    statusRes = 2131821467;
                    break;
                case 7:
                    statusRes = 2131821466;
                    break;
                case 8:
                    statusRes = 2131821462;
                    break;
                default:
                    throw new ExhaustiveBranchException(0);
            }
            String string = StringResources.get(statusRes, composer);
            long j;
            // Only BLOCKED is drawn in the palette's error color; every other status uses
            // onSurfaceVariant.
            if (status == ContactDirectoryStatus.BLOCKED) {
                composer.startReplaceGroup(-1943231447);
                j = ((Palette) composer.consume(PaletteLocal.INSTANCE)).error;
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-1725248638);
                j = ((Palette) composer.consume(PaletteLocal.INSTANCE)).onSurfaceVariant;
                composer.endGroup(false);
            }
            Texts.text(string, null, j, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066);
            UiModifier rowModifier = Sizes.fillWidth(modifierRoot, 1.0f);
            RowPolicy rowPolicy = RowPolicies.create(Arrangements.HORIZONTAL, Alignments.CENTER_VERTICAL, composer, 54);
            int rowKeyHash = composer.compoundKeyHash;
            CompositionLocals rowLocals = composer.currentCompositionLocalMap();
            UiModifier materializedRow = Modifiers.materialize(composer, rowModifier);
            NodeConstructor rowConstructor = NodeOps.CONSTRUCTOR;
            // Starts the row node that holds the action buttons, created or reused the same way as
            // the column.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(rowConstructor);
            } else {
                composer.useNode();
            }
            ComposerUtils.setProperty(composer, NodeOps.SET_MEASURE_POLICY, rowPolicy);
            ComposerUtils.setProperty(composer, NodeOps.SET_LOCALS, rowLocals);
            NodeSetter rowSetKeyHash = NodeOps.SET_KEY_HASH;
            if (composer.inserting || !Equality.areEqual(composer.rememberedValue(), rowKeyHash)) {
                com.google.crypto.tink.shaded.protobuf.OutlinedCalls.applyKeyHash(rowKeyHash, composer, rowKeyHash, rowSetKeyHash);
            }
            ComposerUtils.setProperty(composer, NodeOps.SET_MODIFIER, materializedRow);
            // EMPTY is the composer's marker for a slot that has never stored a value.
            EmptyValue empty = ComposerCompanion.EMPTY;
            RenbeRoApp app = chatApp;
            String keyValue = alias;
            Function1 onActionValue = onAction;
            StateMap visibilityMap = visibility;
            // Picks the primary button from the presentation's action; every enabled check below
            // requires a non-null alias.
            switch (contact.action.ordinal()) {
                case 0: {
                    composer.startReplaceGroup(1074493061);
                    boolean keyChanged = composer.changed(keyValue);
                    LinkedHashMap map = contactMap;
                    boolean changedKeyAndMap = keyChanged | composer.changedInstance(map) | composer.changedInstance(app) | composer.changed(onActionValue);
                    Object o2 = composer.rememberedValue();
                    // The ScreenActionHandler is rebuilt on first composition, or when the alias,
                    // the contact map, the app or the callback changes.
                    if (changedKeyAndMap || o2 == empty) {
                        ScreenActionHandler handler = new ScreenActionHandler(keyValue, map, app, onActionValue, 1);
                        composer.updateRememberedValue(handler);
                        o2 = handler;
                    }
                    // The icon content is a shared singleton lambda, so only the handler and the
                    // enabled flag vary between compositions.
                    IconButtonHost.button((Function0) o2, null, keyValue != null, null, null, null, null, null, ComposableSingletons.lambda265, composer, 805306368, 506);
                    composer.endGroup(false);
                    break;
                }
                case 1: {
                    composer.startReplaceGroup(1074606649);
                    boolean hasKey = composer.changed(keyValue) | composer.changed(onActionValue);
                    Object o22 = composer.rememberedValue();
                    // Rebuilt only when the alias or the callback changes.
                    if (hasKey || o22 == empty) {
                        o22 = new InvokeWithStringAction(keyValue, onActionValue);
                        composer.updateRememberedValue(o22);
                    }
                    IconButtonHost.button((Function0) o22, null, keyValue != null, null, null, null, null, null, ComposableSingletons.lambda266, composer, 805306368, 506);
                    composer.endGroup(false);
                    break;
                }
                case 2: {
                    composer.startReplaceGroup(1074525948);
                    boolean changedKeyAndApp = composer.changed(keyValue) | composer.changedInstance(app);
                    TaskScope coroutineScope = this.scope;
                    boolean changedKeyAndAppAndScope = changedKeyAndApp | composer.changedInstance(coroutineScope);
                    Object o23 = composer.rememberedValue();
                    // Only the alias, app and scope are keys; the visibility and name state maps
                    // are captured but do not cause the action to be rebuilt.
                    if (changedKeyAndAppAndScope || o23 == empty) {
                        SendTrustRequestAction r = new SendTrustRequestAction(keyValue, visibilityMap, app, nameState, coroutineScope);
                        composer.updateRememberedValue(r);
                        o23 = r;
                    }
                    Function0 action = (Function0) o23;
                    boolean isCanReply = canReply;
                    // For example, an alias with canReply false enables the button, while canReply
                    // true disables it even when an alias is present.
                    boolean isEnabled = (keyValue != null) && !isCanReply;
                    IconButtonHost.button(action, null, isEnabled, null, null, null, null, null, ComposeLambdaFactory.create(-1277854787, new ToggleButtonContent(isCanReply), composer), composer, 805306368, 506);
                    composer.endGroup(false);
                    break;
                }
                case 3:
                    composer.startReplaceGroup(1074619848);
                    // onTap is passed straight through, with no remembered wrapper.
                    IconButtonHost.button(onTap, null, keyValue != null, null, null, null, null, null, ComposableSingletons.lambda267, composer, 805306368, 506);
                    composer.endGroup(false);
                    break;
                case 4:
                    // Action ordinal 4 shows no button but still opens and closes a group, so the
                    // slot layout stays stable.
                    composer.startReplaceGroup(1074631986);
                    composer.endGroup(false);
                    break;
                default:
                    // For an unknown action ordinal, the group it opened is closed before the
                    // exception is thrown.
                    composer.startReplaceGroup(1074491714);
                    composer.endGroup(false);
                    throw new ExhaustiveBranchException(0);
            }
            // Only REQUEST_SENT adds the outlined button; any other status opens an empty replace
            // group under a different key.
            if (status == ContactDirectoryStatus.REQUEST_SENT) {
                composer.startReplaceGroup(-1045994745);
                // Collects the hex form of each peer's public key in peer order; the list size
                // serves only to size the ArrayList.
                ArrayList<String> hexKeys = new ArrayList<>(collections.CollectionUtils.sizeOrDefault(list, 10));
                Iterator<PeerInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    hexKeys.add(HexKt.toHex(iterator.next().publicKey));
                }
                LinkedHashMap lookup = peerLookup;
                TrustRequestRecord record = null;
                // Takes the record for the first peer whose lowercased hex key has one, and
                // Locale.ROOT keeps that lowercasing independent of the device language. If no key
                // matches, record ends as null, because each failed lookup overwrites it.
                for (String hex : hexKeys) {
                    String key = hex.toLowerCase(Locale.ROOT);
                    record = (TrustRequestRecord) lookup.get(key);
                    if (record != null) {
                        break;
                    }
                }
                boolean changedValue = composer.changedInstance(record) | composer.changedInstance(app);
                Object o24 = composer.rememberedValue();
                if (changedValue || o24 == empty) {
                    // TaskRunnable receives mode 2 together with the record and the app. A null
                    // record still gets a handler, but the button is disabled in that case.
                    o24 = new TaskRunnable(2, record, app);
                    composer.updateRememberedValue(o24);
                }
                // The outlined button is enabled only when a matching record was found, and its
                // handler is keyed on the record and app instances.
                IconButtonHost.outlinedButton((Function0) o24, null, record != null, null, null, null, null, ComposableSingletons.lambda268, composer, 805306368, 506);
            } else {
                composer.startReplaceGroup(-1063420620);
            }
            // Closes the REQUEST_SENT replace group; endGroup(true) on the next line then closes
            // the row node opened above.
            composer.endGroup(false);
            composer.endGroup(true);
            String visibilityKey = this.contactKey;
            // The error line shows only when contactKey is non-null and its visibility entry
            // equals Boolean.TRUE; a missing entry or FALSE hides it.
            if (visibilityKey != null && Equality.areEqual(visibilityMap.get(visibilityKey), Boolean.TRUE)) {
                composer.startReplaceGroup(-1937394023);
                Texts.text(StringResources.get(2131821436, composer), null, ((Palette) composer.consume(PaletteLocal.INSTANCE)).error, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((TypographySet) composer.consume(TypographyLocal.INSTANCE)).bodySmall, composer, 0, 0, 65530);
            } else {
                composer.startReplaceGroup(-1955512624);
            }
            composer.endGroup(false);
            // Closes the column node started at the top of the card.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }
}
