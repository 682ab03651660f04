/*
 * Supplies the content drawn inside a button: one class covers every variant, and the int fixed at
 * construction picks, on each call, either a string resource drawn with AppText.text or a vector
 * drawn with AppIcon.icon. Every branch runs the same steps in the same order. It casts the three
 * untyped arguments, rejects a null ButtonScope, and asks the composer whether to emit. It then
 * either draws or calls skipCurrentGroup, and returns Unit. The only state kept between calls is
 * the constructor value and, for one branch, a vector stored in the static IconsCache.cachedIcon
 * field that later calls reuse instead of rebuilding.
 */
package app.renbero.ui;

import app.renbero.internal.StringResources;
import app.renbero.trust.Composer;
import app.circle.PathCommandWriter;
import app.core.wrapper.ColorTint;
import app.core.wrapper.ImageVector;
import app.core.wrapper.ImageVectorBuilder;
import app.graphics.ColorValues;
import app.graphics.SolidBrush;
import app.layout.ButtonScope;
import app.material.AppIcon;
import app.material.AppText;
import app.wire.IconsCache;
import app.wire.IconsFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements the raw, untyped Function3, so callers pass the scope, composer and change flags as
 * plain Objects and all type checking happens through the casts inside invoke.
 */
public final class ButtonContent implements Function3 {
    /**
     * Branch selector, never changed after construction. The values 0 through 28 each pick a
     * numbered case, and any other value, negatives included, falls to the default branch. Several
     * values draw the same thing: 0, 2, 20, 21 and 23 share one resource id.
     */
    public final int kind;

    /**
     * No range check is made, so any int is accepted; a value outside 0 to 28 is only resolved
     * later, when invoke reaches the default branch.
     */
    public ButtonContent(int kind) {
        this.kind = kind;
    }

    // kind selects the label or icon drawn inside the button
    @Override
    public final Object invoke(Object scopeObject, Object composerObject, Object changedObject) {
        // Every branch returns this same singleton whether it drew or skipped, so a caller cannot
        // tell from the result which path ran.
        Unit unit = Unit.INSTANCE;
        // Each case is a self-contained block ending in return, so there is no fall-through from
        // one case into the next.
        switch (this.kind) {
            // Case 0 shows the pattern every other branch repeats; later cases differ only in the
            // resource id or icon and in the scope name used in the null-check message.
            case 0:
                {
                    // The cast comes before the null check. An argument of the wrong type throws
                    // ClassCastException here, while null passes the cast and is rejected two
                    // lines down.
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    // Unboxing throws NullPointerException if null is passed in place of an
                    // Integer, before the composer is consulted.
                    int changed = (Integer) changedObject;
                    // The string is only the parameter name reported if the scope is null. It
                    // reads TextButton, Button or OutlinedButton depending on the branch, but the
                    // check itself is identical.
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    // The second argument is false only when bit value 16 is set and bit value 1
                    // is clear. For example, changed = 16 gives 16 & 17 = 16, so false; 17 gives
                    // 17, so true; 0 gives 0, so true. The low bit alone is passed as the first
                    // argument.
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        // The string is resolved through the composer before drawing. Every text
                        // branch passes the same fixed zero, null and false arguments and the same
                        // trailing constants, so only the resource id varies between them.
                        AppText.text(StringResources.stringResource(2131820979, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        // Reached when shouldExecute returns false: nothing is drawn and the group
                        // is skipped instead, so each call does exactly one of the two.
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Same steps as case 0, but the null check names a Button scope and a different
            // resource id is drawn.
            case 1:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$Button");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820952, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Identical to case 0 in every respect, including the scope name and the resource id.
            case 2:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820979, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Draws a resource id used by no other branch; otherwise as case 0.
            case 3:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820966, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Another single-use resource id with the TextButton scope name.
            case 4:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820958, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Its resource id sits next to the one shared by cases 16 to 18 but is distinct from
            // it.
            case 5:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820981, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Draws the same resource id as case 28, so kinds 6 and 28 render the same label.
            case 6:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820762, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Cases 7 and 8 draw adjacent resource ids, and each is used by only one branch.
            case 7:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820825, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 8:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820826, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Single-use resource id; flow unchanged from case 0.
            case 9:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820830, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Single-use resource id; flow unchanged from case 0.
            case 10:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820820, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // One of three branches, with 1 and 14, whose null check names a Button scope; each of
            // the three draws its own resource id.
            case 11:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$Button");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131821075, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // First of three branches, with 13 and 27, whose null check names an OutlinedButton
            // scope; each of the three draws a different resource id.
            case 12:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$OutlinedButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820629, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // OutlinedButton scope name like case 12, but with its own resource id.
            case 13:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$OutlinedButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131821255, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Button scope name like cases 1 and 11, but with its own resource id.
            case 14:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$Button");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131821828, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // One of two branches, with 25, that draw an icon instead of text. Here the vector
            // comes from IconsFactory.icon() on every call, with no caching in this class.
            case 15:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        // Uses the same trailing arguments as case 25, so the two icon branches
                        // differ only in where the vector comes from.
                        AppIcon.icon(IconsFactory.icon(), null, null, 0L, composer,
                                48, 12);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Cases 16, 17 and 18 are identical and all draw the same resource id.
            case 16:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820980, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 17:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820980, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 18:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820980, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Single-use resource id; flow unchanged from case 0.
            case 19:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131821111, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Same output as case 0; kinds 20, 21 and 23 repeat it exactly.
            case 20:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820979, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 21:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820979, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Single-use resource id; flow unchanged from case 0.
            case 22:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820600, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 23:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820979, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Single-use resource id; flow unchanged from case 0.
            case 24:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820590, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Icon branch with a lazily built vector. The first call that passes the composer
            // check builds the vector and stores it, and later calls read it back from
            // IconsCache.cachedIcon.
            case 25:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        // The static is read once into a local, so the null test and the draw
                        // below use the same reference.
                        ImageVector cachedIcon = IconsCache.cachedIcon;
                        // Null means no earlier call has built the vector yet. When the composer
                        // skips, this block is never reached, so nothing is built or cached.
                        if (cachedIcon == null) {
                            // Receives a name string, four 24.0f values and fixed flags. Every
                            // coordinate in the path below stays between 0 and 24 on both axes;
                            // the largest x reached is 22 + 2 = 24 and the largest y is 22.
                            ImageVectorBuilder imageVectorBuilder = new ImageVectorBuilder(
                                    "Filled.AddReaction",
                                    24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false,
                                    96);
                            int defaultTint = ColorTint.DEFAULT;
                            // All the outlines below are filled with this one black brush, because
                            // they are added as a single path.
                            SolidBrush solidBrush = new SolidBrush(
                                    ColorValues.BLACK);
                            // Commands pile up in the writer's commands list in call order, and
                            // nothing reaches the builder until that list is passed to addPath.
                            PathCommandWriter pathCommandWriter = new PathCommandWriter(
                                    1);
                            // First outline. Starting at (18, 9), verticalTo(7) reaches (18, 7),
                            // relativeHorizontalTo(-2) reaches (16, 7), and verticalTo(2.84)
                            // reaches (16, 2.84) before the curves begin.
                            pathCommandWriter.lineTo(18.0f, 9.0f);
                            pathCommandWriter.verticalTo(7.0f);
                            pathCommandWriter
                                    .relativeHorizontalTo(-2.0f);
                            pathCommandWriter.verticalTo(2.84f);
                            pathCommandWriter.cubicTo(14.77f, 2.3f,
                                    13.42f, 2.0f, 11.99f, 2.0f);
                            pathCommandWriter.cubicTo(6.47f, 2.0f, 2.0f,
                                    6.48f, 2.0f, 12.0f);
                            pathCommandWriter.relativeQuadTo(4.47f, 10.0f,
                                    9.99f, 10.0f);
                            pathCommandWriter.cubicTo(17.52f, 22.0f,
                                    22.0f, 17.52f, 22.0f, 12.0f);
                            // The relative cubic starts at (22, 12), left by the previous curve,
                            // and ends at (21.53, 9); horizontalTo(18) then carries the point to
                            // (18, 9) before the outline closes.
                            pathCommandWriter.relativeCubicTo(0.0f,
                                    -1.05f, -0.17f, -2.05f, -0.47f, -3.0f);
                            pathCommandWriter.horizontalTo(18.0f);
                            pathCommandWriter.close();
                            // Second closed outline: four curves around (15.5, 9.5), passing
                            // through (17, 9.5), (15.5, 11), (14, 9.5) and back to (15.5, 8), each
                            // 1.5 units from that centre.
                            pathCommandWriter.lineTo(15.5f, 8.0f);
                            pathCommandWriter.cubicTo(16.33f, 8.0f,
                                    17.0f, 8.67f, 17.0f, 9.5f);
                            pathCommandWriter.quadTo(16.33f, 11.0f,
                                    15.5f, 11.0f);
                            pathCommandWriter.quadTo(14.0f, 10.33f,
                                    14.0f, 9.5f);
                            pathCommandWriter.quadTo(14.67f, 8.0f,
                                    15.5f, 8.0f);
                            pathCommandWriter.close();
                            // Third outline repeats the second shape around (8.5, 9.5), shifted 7
                            // units to the left.
                            pathCommandWriter.lineTo(8.5f, 8.0f);
                            pathCommandWriter.cubicTo(9.33f, 8.0f,
                                    10.0f, 8.67f, 10.0f, 9.5f);
                            pathCommandWriter.quadTo(9.33f, 11.0f, 8.5f,
                                    11.0f);
                            pathCommandWriter.quadTo(7.0f, 10.33f, 7.0f,
                                    9.5f);
                            pathCommandWriter.quadTo(7.67f, 8.0f, 8.5f,
                                    8.0f);
                            pathCommandWriter.close();
                            // Fourth outline. From (12, 17.5) the relative cubic lands at (6.89,
                            // 14), the 10.22 step reaches (17.11, 14), and the absolute cubic
                            // returns to (12, 17.5).
                            pathCommandWriter.lineTo(12.0f, 17.5f);
                            pathCommandWriter.relativeCubicTo(
                                    -2.33f, 0.0f, -4.31f, -1.46f, -5.11f,
                                    -3.5f);
                            pathCommandWriter
                                    .relativeHorizontalTo(10.22f);
                            pathCommandWriter.cubicTo(16.31f, 16.04f,
                                    14.33f, 17.5f, 12.0f, 17.5f);
                            pathCommandWriter.close();
                            // Last outline, made of 2-unit steps. It runs from (22, 3) to (24, 3),
                            // (24, 5), (22, 5), (22, 7), (20, 7), (20, 5), (18, 5), (18, 3), (20,
                            // 3), (20, 1), (22, 1) and back to (22, 3).
                            pathCommandWriter.lineTo(22.0f, 3.0f);
                            pathCommandWriter.relativeHorizontalTo(2.0f);
                            pathCommandWriter.relativeVerticalTo(2.0f);
                            pathCommandWriter
                                    .relativeHorizontalTo(-2.0f);
                            pathCommandWriter.relativeVerticalTo(2.0f);
                            pathCommandWriter
                                    .relativeHorizontalTo(-2.0f);
                            pathCommandWriter.verticalTo(5.0f);
                            pathCommandWriter
                                    .relativeHorizontalTo(-2.0f);
                            pathCommandWriter.verticalTo(3.0f);
                            pathCommandWriter
                                    .relativeHorizontalTo(2.0f);
                            pathCommandWriter.verticalTo(1.0f);
                            pathCommandWriter
                                    .relativeHorizontalTo(2.0f);
                            pathCommandWriter.verticalTo(3.0f);
                            pathCommandWriter.close();
                            // All five closed outlines go in as one path, which is why they share
                            // a single brush.
                            ImageVectorBuilder.addPath(
                                    imageVectorBuilder,
                                    pathCommandWriter.commands, 0,
                                    solidBrush);
                            // Building and storing happen only on this first successful pass. The
                            // static field then serves every later call of this branch, from any
                            // ButtonContent instance.
                            cachedIcon = imageVectorBuilder.build();
                            IconsCache.cachedIcon = cachedIcon;
                        }
                        // Draws the vector, whether cached or just built, with the same trailing
                        // arguments as case 15.
                        AppIcon.icon(cachedIcon, null, null, 0L, composer, 48,
                                12);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Single-use resource id; flow unchanged from case 0.
            case 26:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820795, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Third OutlinedButton branch, with its own resource id.
            case 27:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$OutlinedButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820584, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Duplicates case 6 exactly, including the resource id.
            case 28:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820762, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            // Catches every kind outside 0 to 28, drawing a resource id no numbered case uses,
            // under the TextButton scope name.
            default:
                {
                    ButtonScope scope = (ButtonScope) scopeObject;
                    Composer composer = (Composer) composerObject;
                    int changed = (Integer) changedObject;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                        AppText.text(StringResources.stringResource(2131820743, composer),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
        }
    }
}
