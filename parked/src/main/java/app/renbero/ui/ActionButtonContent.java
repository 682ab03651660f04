/*
 * Supplies two-argument composable bodies, picked by the variant number, that either place a top
 * app bar or draw the navigation button inside it. The bar variants pass their chooser flag and
 * click callback unchanged into a new instance for the slot, so the button sees the same state as
 * the bar. Every variant reads the composer and an integer flag word from its two arguments and
 * returns Unit.
 */
package app.renbero.ui;

import base.Unit;
import composable.ComposableLambdas;
import functions.Function0;
import functions.Function2;
import material.TopBars;
import app.renbero.trust.Composer;

/**
 * Top bar pieces: variants 1 and 3 draw a top bar whose navigation slot uses
 * variants 2 and 4; variants 0, 2 and 4 draw the navigation button only when enabled.
 */
public final class ActionButtonContent implements Function2 {
    public final int variant;
    public final boolean $isChooserOpen;
    public final Function0 $onClick;

    /**
     * The argument order differs from the field order. The variant is stored as given, and any
     * value outside 0 to 3 reaches the default branch.
     */
    public ActionButtonContent(boolean isChooserOpen, Function0 onClick, int variant) {
        this.variant = variant;
        this.$isChooserOpen = isChooserOpen;
        this.$onClick = onClick;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (this.variant) {
            case 0:
                {
                    Composer composer = (Composer) o;
                    int intValue = (Integer) o1;
                    // The body runs only when composer.P accepts the low flag bit and the test on
                    // the two low bits. A flag word of 2 makes the second argument false, while 0,
                    // 1 or 3 make it true. Otherwise only composer.S is called.
                    if (composer.P(intValue & 1, (intValue & 3) != 2)) {
                        // Both branches call composer.X with their own key before the shared
                        // composer.p(false), so the pairing of calls is the same whether or not
                        // the button is shown.
                        if (this.$isChooserOpen) {
                            composer.X(1166070819);
                            SharedComposables.NavigationButton(this.$onClick, composer, 0);
                        } else {
                            composer.X(1781435771);
                        }
                        composer.p(false);
                    } else {
                        composer.S();
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    Composer composer = (Composer) o;
                    int intValue = (Integer) o1;
                    if (composer.P(intValue & 1, (intValue & 3) != 2)) {
                        // The navigation slot is a new variant 2 instance with the same flag and
                        // callback, wrapped by rememberComposableLambda under a fixed key; variant
                        // 3 does the same with variant 4 and the alternate title.
                        TopBars.topAppBar(SharedComposables.topBarTitle, null, ComposableLambdas.rememberComposableLambda(-173051828, new ActionButtonContent(this.$isChooserOpen, this.$onClick, 2), composer), null, 0.0F, null, null, composer,
                                390, 250);
                    } else {
                        composer.S();
                    }
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    Composer composer = (Composer) o;
                    int intValue = (Integer) o1;
                    if (composer.P(intValue & 1, (intValue & 3) != 2)) {
                        if (this.$isChooserOpen) {
                            composer.X(1200918376);
                            SharedComposables.NavigationButton(this.$onClick, composer, 0);
                        } else {
                            composer.X(-1428411338);
                        }
                        composer.p(false);
                    } else {
                        composer.S();
                    }
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    Composer composer = (Composer) o;
                    int intValue = (Integer) o1;
                    if (composer.P(intValue & 1, (intValue & 3) != 2)) {
                        TopBars.topAppBar(SharedComposables.alternateTopBarTitle, null, ComposableLambdas.rememberComposableLambda(-1988320568, new ActionButtonContent(this.$isChooserOpen, this.$onClick, 4), composer), null, 0.0F, null, null,
                                composer, 390, 250);
                    } else {
                        composer.S();
                    }
                    return Unit.INSTANCE;
                }
            // Serves variant 4 and any unknown variant. It matches variants 0 and 2 apart from the
            // keys it passes to composer.X.
            default:
                {
                    Composer composer = (Composer) o;
                    int intValue = (Integer) o1;
                    if (composer.P(intValue & 1, (intValue & 3) != 2)) {
                        if (this.$isChooserOpen) {
                            composer.X(484381412);
                            SharedComposables.NavigationButton(this.$onClick, composer, 0);
                        } else {
                            composer.X(2124381754);
                        }
                        composer.p(false);
                    } else {
                        composer.S();
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
