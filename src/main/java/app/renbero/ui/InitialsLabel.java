/*
 * Emits a small label in one of two forms, chosen by $r8$classId. Case 0 creates or reuses a box
 * node with a centre-aligned measure policy. In compact mode it draws an avatar icon described by
 * the profile_photo_button string; otherwise it draws initials taken from a name in $nameState.
 * Any other classId shows the action_delete or create_group_button string, depending on a Boolean
 * in $nameState, in title-medium or title-large style. $nameState holds a nullable String in case
 * 0 and a Boolean in the other case, so callers must pair the state type with the classId.
 */
package app.renbero.ui;

import app.renbero.R;
import app.renbero.internal.ListUtils;
import app.renbero.internal.StringResources;
import app.renbero.regex.StringUtils;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.MutableState;
import kotlin.Unit;
import foundation.BoxKt;
import kotlin.jvm.functions.Function2;
import icons.AvatarIcon;
import material.AppIcon;
import material.AppText;
import material.AppTypography;
import material.Typography;
import androidx.compose.ui.layout.MeasurePolicy;
import node.ComposeUiNode;
import node.LayoutSetter;
import node.NodeFactory;
import node.NodeSetters;
import kotlin.jvm.internal.Intrinsics;
import text.TextStyle;
import ui.Alignment;
import ui.BiasAlignment;
import ui.ComposedModifier;
import ui.Modifier;
import ui.ModifierCompanion;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InitialsLabel implements Function2 {
    public final int $r8$classId;
    public final boolean $compact;
    public final MutableState $nameState;

    public InitialsLabel(boolean compact, MutableState nameState, int classId) {
        this.$r8$classId = classId;
        this.$compact = compact;
        this.$nameState = nameState;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        switch (this.$r8$classId) {
            case 0: {
                Composer composer = (Composer) composerObj;
                int changed = (Integer) changedObj;
                // A false result from shouldExecute skips the whole body, including the node
                // below, through skipToGroupEnd.
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    BiasAlignment biasAlignment = Alignment.center;
                    ModifierCompanion modifier = ModifierCompanion.INSTANCE;
                    MeasurePolicy measurePolicy = BoxKt.measurePolicy(biasAlignment, false);
                    int keyHash = composer.compoundKeyHash;
                    CompositionContext compositionContext = composer.getCompositionContext();
                    Modifier materializedModifier = ComposedModifier.materialize(composer, modifier);
                    ComposeUiNode.Companion.getClass();
                    NodeFactory factory = NodeSetters.constructor;
                    // The node is started before any setter runs. A new node is created while
                    // inserting; otherwise the existing one is reused. Setters then apply in
                    // order: measure policy, composition context, key hash and modifier.
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(factory);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, NodeSetters.setMeasurePolicy, measurePolicy);
                    ComposerUtils.set(composer, NodeSetters.setCompositionContext, compositionContext);
                    LayoutSetter setter = NodeSetters.setCompositeKeyHash;
                    // The key-hash step runs only when inserting or when the remembered value
                    // differs from the current compoundKeyHash, so an unchanged key is left alone.
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(keyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setter);
                    }
                    ComposerUtils.set(composer, NodeSetters.setModifier, materializedModifier);
                    // Each startReplaceGroup below is matched by end(false) within the same
                    // branch, which keeps groups nested inside the node.
                    if (this.$compact) {
                        composer.startReplaceGroup(1258518997);
                        AppIcon.show(AvatarIcon.get(), StringResources.stringResource(R.string.profile_photo_button, composer), null, 0L, composer, 0, 12);
                        composer.end(false);
                    } else {
                        composer.startReplaceGroup(1258786000);
                        String str = (String) this.$nameState.getValue();
                        // A null name is treated as empty, which produces the "?" placeholder.
                        if (str == null) {
                            str = "";
                        }
                        String trim = StringUtils.trim(str).toString();
                        // Split the trimmed name into words on whitespace
                        Pattern patternCompile = Pattern.compile("\\s+");
                        Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
                        Intrinsics.checkNotNullParameter(trim, "input");
                        StringUtils.checkLimit(0);
                        Matcher matcher = patternCompile.matcher(trim);
                        Iterable list;
                        // Without any whitespace match, the whole trimmed name becomes a single
                        // piece.
                        if (matcher.find()) {
                            ArrayList parts = new ArrayList(10);
                            int start = 0;
                            do {
                                // Each match contributes the text before it, and the tail after
                                // the last match is added once the loop ends. "ada  lovelace"
                                // gives "ada" and "lovelace".
                                parts.add(trim.subSequence(start, matcher.start()).toString());
                                start = matcher.end();
                            } while (matcher.find());
                            parts.add(trim.subSequence(start, trim.length()).toString());
                            list = parts;
                        } else {
                            list = ListUtils.singletonList(trim.toString());
                        }
                        // Empty pieces are dropped. Because the name is trimmed first, an empty
                        // piece appears only when the whole name is empty.
                        ArrayList words = new ArrayList();
                        for (Object word : list) {
                            if (((String) word).length() > 0) {
                                words.add(word);
                            }
                        }
                        // Initials: "?" without words, two letters of a single word, else first letters of the first two words
                        String strToUpperCase = words.isEmpty() ? "?" : words.size() == 1 ? StringUtils.take(2, (String) words.get(0)).toUpperCase(Locale.ROOT) : (StringUtils.take(1, (String) words.get(0)) + StringUtils.take(1, (String) words.get(1))).toUpperCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(strToUpperCase, "toUpperCase(...)");
                        AppText.show(strToUpperCase, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) composer.consume(AppTypography.local)).labelMedium, composer, 0, 0, 65534);
                        composer.end(false);
                    }
                    // end(true) closes the reusable node started above, after its content.
                    composer.end(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer composer2 = (Composer) composerObj;
                int changed2 = (Integer) changedObj;
                if (composer2.shouldExecute(changed2 & 1, (changed2 & 3) != 2)) {
                    // A true flag selects the action_delete text and false selects
                    // create_group_button. A null value here throws on unboxing.
                    String label = StringResources.stringResource(((Boolean) this.$nameState.getValue()).booleanValue() ? R.string.action_delete : R.string.create_group_button, composer2);
                    TextStyle textStyle;
                    // Compact mode uses the smaller titleMedium style; the full layout uses
                    // titleLarge.
                    if (this.$compact) {
                        composer2.startReplaceGroup(1039431879);
                        textStyle = ((Typography) composer2.consume(AppTypography.local)).titleMedium;
                        composer2.end(false);
                    } else {
                        composer2.startReplaceGroup(1039434118);
                        textStyle = ((Typography) composer2.consume(AppTypography.local)).titleLarge;
                        composer2.end(false);
                    }
                    AppText.show(label, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 1, 0, textStyle, composer2, 0, 3072, 57342);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
