/*
 * Implements one two-argument function whose behaviour depends on `kind`, and each of the four
 * constructors sets a different `kind`. Kinds 0 to 2 treat the arguments as a Composer plus
 * changed flags and emit UI. Kind 3 reaches the default branch and compares two PeerKeyPair
 * values. The shared fields `source`, `enabled` and `extra` are read with a different type in each
 * branch, so a constructor and its branch must agree on what they hold. Any Throwable from a
 * branch, checked or not, is rethrown unchanged through `rethrow`.
 */
package app.renbero.ui;

import app.renbero.chat.ScreenContentLambda;
import collections.ByteArrays;
import functions.Function0;
import functions.Function2;
import app.renbero.internal.DigestMixer;
import app.renbero.internal.ScrollStateUtils;
import intrinsics.Intrinsics;
import lambdas.ComposableIcon;
import lambdas.ComposeLambdaFactory;
import layouts.Arrangement;
import layouts.ColumnMeasurePolicy;
import layouts.ColumnPolicies;
import material.AppColors;
import material.AppSurface;
import material.AppText;
import material.AppTypography;
import material.ColorScheme;
import material.ColorScheme2;
import modifiers.Alignment;
import modifiers.ComposedModifier;
import modifiers.Modifier;
import modifiers.ModifierCompanion;
import nodes.ColumnLayout;
import nodes.LayoutSetter;
import peers.PeerIds;
import app.renbero.delivery2.PeerKeyPair;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.MutableState;
import shapes.RoundedCorners;
import stdlib.Unit;
import styles.TextStyle;
import app.renbero.regex.StringUtils2;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Minimal wrapper for a mixed set of small lambda-like implementations with identical signatures.
 */
public final class MixedLambda implements Function2 {
    
    /**
     * Fixed by the constructor that ran: 0, 1, 2 or 3. In `invoke` every value other than 0, 1 and
     * 2 goes to the comparator branch.
     */
    public final int kind;
    /**
     * Read per kind: a Function0 wrapped in ScreenContentLambda (0), the first text shown (1), the
     * callback given to ShowChatScreen (2), or a map from PeerKeyPair to Integer rank (3).
     */
    public final Object source;
    /**
     * When true, kind 0 omits the surface, kind 1 shows a fixed resource string instead of the
     * set's label, and kind 3 compares by rank before the digest step. Kind 2 only passes it on.
     */
    public final boolean enabled;
    /**
     * Read per kind: a MutableState holding a nullable String (0), a Set given to capabilityLabel
     * (1), a ComposableIcon (2), or the byte[] seed mixed into the digests (3).
     */
    public final Object extra;
    
    
    /**
     * The second boolean is not stored. Only the parameter types tell this constructor apart from
     * the others.
     */
    public MixedLambda(boolean enabled, boolean unused, Function0 source, MutableState extra) {
        this.kind = 0;
        this.enabled = enabled;
        this.source = source;
        this.extra = extra;
    }
    
    
    
    public MixedLambda(String source, boolean enabled, Set extra) {
        this.kind = 1;
        this.source = source;
        this.enabled = enabled;
        this.extra = extra;
    }
    
    
    
    /**
     * The trailing int is not stored.
     */
    public MixedLambda(Function0 source, boolean enabled, ComposableIcon extra, int unused) {
        this.kind = 2;
        this.source = source;
        this.enabled = enabled;
        this.extra = extra;
    }
    
    
    
    public MixedLambda(boolean enabled, LinkedHashMap source, byte[] extra) {
        this.kind = 3;
        this.enabled = enabled;
        this.source = source;
        this.extra = extra;
    }
    
    
    
    @Override
    public final Object invoke(Object p1, Object p2) {
        // The try lets checked exceptions, such as those `MessageDigest.getInstance` can declare,
        // leave `invoke` without being declared or wrapped.
        try {
            Unit unit = Unit.INSTANCE;
            switch (kind) {
                case 0: {
                    Composer composer = (Composer) p1;
                    int i = (Integer) p2;
                    // Bit 0 of the flags and whether the low two bits differ from 2 go to
                    // `shouldExecute`. When it returns false, the whole group is skipped and
                    // nothing below runs.
                    if (!composer.shouldExecute(i & 1, (i & 3) != 2)) {
                        composer.skipToGroupEnd();
                        return unit;
                    }
                    ModifierCompanion modifier = ModifierCompanion.INSTANCE;
                    float f = 4;
                    Modifier paddedModifier = androidx.compose.foundation.layout.a_2.i(modifier, 12, f);
                    ColumnMeasurePolicy measurePolicy = ColumnPolicies.measurePolicy(Arrangement.Top, Alignment.Start, composer, 0);
                    int compoundKeyHash = composer.compoundKeyHash;
                    CompositionContext compositionContext = composer.getCompositionContext();
                    Modifier modifierFrom = ComposedModifier.materialize(composer, paddedModifier);
                    // Opens the column node. It is created on first insertion and reused
                    // afterwards, then its measure policy, context, key hash and modifier are set.
                    // The `endGroup(true)` at the end of this branch closes it.
                    composer.startNode();
                    if (composer.inserting) {
                        composer.createNode(ColumnLayout.ConstructNode);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, ColumnLayout.SetMeasurePolicy, measurePolicy);
                    ComposerUtils.set(composer, ColumnLayout.SetCompositionContext, compositionContext);
                    LayoutSetter layoutSetter = ColumnLayout.SetCompoundKeyHash;
                    // The compound key hash is written only on insertion or when the remembered
                    // value differs from the current hash, so an unchanged hash causes no write.
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(compoundKeyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash, composer, compoundKeyHash, layoutSetter);
                    }
                    ComposerUtils.set(composer, ColumnLayout.SetModifier, modifierFrom);
                    boolean z = this.enabled;
                    
                    Object obj = this.source;
                    // The surface appears only when `enabled` is false. Each branch opens a
                    // replaceable group with its own key, so the single `endGroup(false)` after it
                    // closes whichever one was opened.
                    if (!z) {
                        composer.startReplaceableGroup(-669122824);
                        AppSurface.surface(androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), RoundedCorners.of(16), ((ColorScheme2) composer.consume(AppColors.INSTANCE)).background, 0L, 0.0f, 0.0f, ComposeLambdaFactory.composableLambda(-1164238673, new ScreenContentLambda((Function0) obj, 13), composer), composer, 12582918, 120);
                    } else {
                        composer.startReplaceableGroup(-734956067);
                    }
                    composer.endGroup(false);
                    // A null state value still opens and closes an empty group. A non-null value
                    // is drawn as text with the typography style and the primary text colour.
                    String str = (String) ((MutableState) this.extra).getValue();
                    if (str == null) {
                        composer.startReplaceableGroup(-667872254);
                    } else {
                        composer.startReplaceableGroup(-667872253);
                        TextStyle textStyle = ((ColorScheme) composer.consume(AppTypography.INSTANCE)).textStyle;
                        long j = ((ColorScheme2) composer.consume(AppColors.INSTANCE)).primaryText;
                        Modifier modifierPadding = androidx.compose.foundation.layout.a_2.k(modifier, 0.0f, 0.0f, 0.0f, f, 7);
                        
                        AppText.text(str, modifierPadding, j, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 48, 0, 65528);
                    }
                    composer.endGroup(false);
                    // Closes the column node opened by `startNode` above.
                    composer.endGroup(true);
                    return unit;
                }
                case 1: {
                    String str2;
                    Composer composer2 = (Composer) p1;
                    int i2 = (Integer) p2;
                    if (!composer2.shouldExecute(i2 & 1, (i2 & 3) != 2)) {
                        composer2.skipToGroupEnd();
                        return unit;
                    }
                    // The column is made scrollable using state obtained from
                    // `ScrollStateUtils.rememberState` through this composer. Its children are
                    // spaced by 8.
                    Modifier modifier = ScrollStateUtils.scrollModifier(ModifierCompanion.INSTANCE, ScrollStateUtils.rememberState(composer2));
                    ColumnMeasurePolicy measurePolicy2 = ColumnPolicies.measurePolicy(Arrangement.spacedBy(8), Alignment.Start, composer2, 6);
                    int compoundKeyHash2 = composer2.compoundKeyHash;
                    CompositionContext compositionContext2 = composer2.getCompositionContext();
                    Modifier modifierFrom2 = ComposedModifier.materialize(composer2, modifier);
                    composer2.startNode();
                    if (composer2.inserting) {
                        composer2.createNode(ColumnLayout.ConstructNode);
                    } else {
                        composer2.useNode();
                    }
                    ComposerUtils.set(composer2, ColumnLayout.SetMeasurePolicy, measurePolicy2);
                    ComposerUtils.set(composer2, ColumnLayout.SetCompositionContext, compositionContext2);
                    LayoutSetter layoutSetter2 = ColumnLayout.SetCompoundKeyHash;
                    if (composer2.inserting || !Intrinsics.areEqual(composer2.rememberedValue(), Integer.valueOf(compoundKeyHash2))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash2, composer2, compoundKeyHash2, layoutSetter2);
                    }
                    ComposerUtils.set(composer2, ColumnLayout.SetModifier, modifierFrom2);
                    AppText.text((String) this.source, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                    // The second line of text comes from a fixed resource id when `enabled` is
                    // true. Otherwise it is the label built from the `extra` set inside its own
                    // replaceable group.
                    if (this.enabled) {
                        str2 = DigestMixer.composeString(composer2, 2094107765, 2131821813, composer2, false);
                    } else {
                        composer2.startReplaceableGroup(2094109538);
                        str2 = TrustRequestScreens.capabilityLabel((Set) this.extra, composer2);
                        composer2.endGroup(false);
                    }
                    AppText.text(str2, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                    composer2.endGroup(true);
                    return unit;
                }
                case 2: {
                    Composer composer3 = (Composer) p1;
                    ((Integer) p2).intValue();
                    AccountScreenKt.ShowChatScreen((Function0) this.source, this.enabled, (ComposableIcon) this.extra, composer3, ComposerUtils.keyOf(385));
                    return unit;
                }
                default: {
                    // Rank order is reversed: the second pair's rank is compared with the first
                    // pair's rank, and a missing rank counts as 0. With ranks {a: 2}, comparing
                    // (a, b) gives compare(0, 2), a negative result, so higher ranks sort first.
                    PeerKeyPair peerKeyPair = (PeerKeyPair) p1;
                    PeerKeyPair peerKeyPair2 = (PeerKeyPair) p2;
                    int result;
                    // Orders by rank first, then by the salted SHA-256 of each derived id, then by sort key.
                    if (this.enabled) {
                        LinkedHashMap ranks = (LinkedHashMap) this.source;
                        Integer rank2 = (Integer) ranks.get(peerKeyPair2);
                        int iIntValue = rank2 != null ? rank2.intValue() : 0;
                        Integer rank1 = (Integer) ranks.get(peerKeyPair);
                        result = Intrinsics.compare(iIntValue, rank1 != null ? rank1.intValue() : 0);
                        if (result != 0) {
                            return result;
                        }
                    }
                    // Both pairs are hashed with the same salt and seed over UTF-8 of their
                    // derived ids. For a fixed seed the order is deterministic, and a different
                    // seed gives a different order.
                    byte[] salt = PeerIds.salt;
                    String hexId2 = PeerIds.derive(peerKeyPair.publicKey);
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    byte[] seed = (byte[]) this.extra;
                    byte[] digest = messageDigest.digest(ByteArrays.concat(ByteArrays.concat(salt, seed), StringUtils2.encodeUtf8(hexId2)));
                    Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                    String hexId3 = PeerIds.derive(peerKeyPair2.publicKey);
                    byte[] digest2 = MessageDigest.getInstance("SHA-256")
                            .digest(ByteArrays.concat(ByteArrays.concat(salt, seed), StringUtils2.encodeUtf8(hexId3)));
                    Intrinsics.checkNotNullExpressionValue(digest2, "digest(...)");
                    // Compares the digests as unsigned bytes, first difference wins. The `& 0xff`
                    // makes 0x80 count as 128 rather than -128, so 0x7f sorts before 0x80. The
                    // length step only decides the result when all the compared bytes are equal.
                    int length = digest.length;
                    int digestOrder;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            digestOrder = Intrinsics.compare(digest.length, digest2.length);
                            break;
                        }
                        digestOrder = Intrinsics.compare(digest[index] & 0xff, digest2[index] & 0xff);
                        if (digestOrder != 0) {
                            break;
                        }
                        index++;
                    }
                    Integer valueOf = digestOrder;
                    // A zero result is turned into null so the comparison falls through to the
                    // sort key. This happens only when both digests are byte-for-byte equal.
                    if (digestOrder == 0) {
                        valueOf = null;
                    }
                    if (valueOf != null) {
                        result = valueOf;
                    } else {
                        result = peerKeyPair.sortKey().compareTo(peerKeyPair2.sortKey());
                    }
                    return result;
                }
                
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
        
    }
    
    /**
     * The unchecked cast to T lets any Throwable be thrown from a method that declares no checked
     * exception. It never returns, and `throw rethrow(...)` satisfies the compiler at the call
     * site.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
