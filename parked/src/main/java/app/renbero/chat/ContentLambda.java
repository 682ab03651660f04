/*
 * Supplies several small composable bodies through one Function3 class: variant picks the body,
 * and text is the only content. invoke casts its three arguments to the receiver scope, the
 * Composer and an Integer flag set before drawing. Every branch calls composer.shouldExecute with
 * flags & 1 and with whether (flags & 17) differs from 16, and calls skipToGroupEnd when that
 * returns false. Variant 2 nests another instance with variant 1, so one text flows into a badge
 * inside a badged box.
 */
package app.renbero.chat;

import androidx.compose.foundation.layout.PaddingKt;
import composable.ComposeLambdaFactory;
import functions.Function3;
import icons.IconVectors;
import internal.Intrinsics;
import lazy.LazyItemScope;
import material.AppBadge;
import app.renbero.ui2.AppColors;
import app.renbero.ui2.AppIcon;
import app.renbero.ui2.AppText;
import app.renbero.ui2.AppTypography;
import app.renbero.ui2.ColorScheme;
import app.renbero.ui2.ColorScheme2;
import app.renbero.trust.Composer;
import scopes.BadgedBoxScope;
import scopes.ButtonScope;
import scopes.CardScope;
import stdlib.Unit;
import style.TextStyle;
import ui.ModifierChain;
import ui.ModifierCompanion;

public final class ContentLambda implements Function3 {
    /**
     * Selects the branch in invoke; 0 to 5 have their own cases, and any other value, negative
     * included, falls to the card text.
     */
    public final int variant;
    /**
     * Used as the icon's content description in variant 0 and as displayed text in every other
     * variant.
     */
    public final String text;

    public ContentLambda(String text, int variant) {
        this.variant = variant;
        this.text = text;
    }

    @Override
    public final Object invoke(Object receiver, Object composerArg, Object flagsArg) {
        // A receiver of a different scope type than the branch expects throws ClassCastException
        // at the cast, and a null flags argument throws on unboxing.
        switch (variant) {
            case 0: {
                ButtonScope buttonScope = (ButtonScope) receiver;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$TextButton");
                if (composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
                    // Draws the vector from IconVectors, tinted with contentColor from the color
                    // scheme read through LocalAppColors.
                    AppIcon.Icon(IconVectors.vector(), this.text, null, (long) ((ColorScheme2) composer.consume(AppColors.LocalAppColors)).contentColor, composer, 0, 4);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ButtonScope buttonScope = (ButtonScope) receiver;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Badge");
                // Variant 1 is the badge content built by variant 2 below.
                if (composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
                    AppText.Text(this.text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                BadgedBoxScope badgedBoxScope = (BadgedBoxScope) receiver;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                Intrinsics.checkNotNullParameter(badgedBoxScope, "$this$BadgedBox");
                if (composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
                    // Wraps a fresh ContentLambda with variant 1 in a composable lambda, so the
                    // badge shows the same text with no style or color override.
                    AppBadge.Badge(null, 0L, 0L, ComposeLambdaFactory.composableLambda(-1627561649, new ContentLambda(this.text, 1), composer), composer, 3072);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                LazyItemScope lazyItemScope = (LazyItemScope) receiver;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                Intrinsics.checkNotNullParameter(lazyItemScope, "$this$item");
                if (composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
                    // Both style and color are read from composition locals on each run instead of
                    // being stored in the instance.
                    TextStyle textStyle = ((ColorScheme) composer.consume(AppTypography.LocalAppTypography)).bodyStyle;
                    long color = ((ColorScheme2) composer.consume(AppColors.LocalAppColors)).accentColor;
                    AppText.Text(this.text, null, color, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 0, 0, 65530);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                ButtonScope buttonScope = (ButtonScope) receiver;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$TextButton");
                if (composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
                    // Variants 4 and 5 draw identical plain text with no style or color override.
                    AppText.Text(this.text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 5: {
                ButtonScope buttonScope = (ButtonScope) receiver;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$TextButton");
                if (composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
                    AppText.Text(this.text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            // Also taken by any variant above 5, so an unlisted variant draws card text instead of
            // throwing.
            default: {
                CardScope cardScope = (CardScope) receiver;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                Intrinsics.checkNotNullParameter(cardScope, "$this$Card");
                if (composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
                    TextStyle textStyle = ((ColorScheme) composer.consume(AppTypography.LocalAppTypography)).bodyStyle;
                    long color = ((ColorScheme2) composer.consume(AppColors.LocalAppColors)).contentColor;
                    // Pads the text by 20 on each side inside the card.
                    ModifierChain modifier = PaddingKt.padding(ModifierCompanion.INSTANCE, 20);
                    AppText.Text(this.text, modifier, color, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 48, 0, 65528);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
