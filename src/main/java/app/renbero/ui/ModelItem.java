/*
 * Supplies lazy-list item content about the captured model, with $r8$classId picking one of two
 * layouts. Case 0 shows only a ReadinessBanner for the model. The other case shows the banner only
 * when the model is not a NearbyRunningState. It then adds a caption in bodySmall style and
 * onSurfaceVariant colour: onboarding_proceed_model_nearby for a nearby model,
 * onboarding_proceed_model otherwise. In both cases the scope argument must be non-null, and a
 * false result from shouldExecute skips the item through skipToGroupEnd.
 */
package app.renbero.ui;

import app.chat.NearbyRunningState;
import app.renbero.R;
import app.renbero.chat.AppScreensKt;
import app.renbero.internal.StringResources;
import app.renbero.trust.Composer;
import app.galrabex.BaseValue;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import androidx.compose.foundation.lazy.LazyItemScope;
import material.AppColors;
import material.AppText;
import material.AppTypography;
import material.ColorScheme;
import material.Typography;
import kotlin.jvm.internal.Intrinsics;
import ui.ModifierCompanion;

public final class ModelItem implements Function3 {
    public final int $r8$classId;
    public final BaseValue $model;

    public ModelItem(BaseValue baseValue, int classId) {
        this.$r8$classId = classId;
        this.$model = baseValue;
    }

    @Override
    public final Object invoke(Object scopeObj, Object composerObj, Object changedObj) {
        switch (this.$r8$classId) {
            case 0: {
                LazyItemScope lazyItemScope = (LazyItemScope) scopeObj;
                Composer composer = (Composer) composerObj;
                int changed = (Integer) changedObj;
                Intrinsics.checkNotNullParameter(lazyItemScope, "$this$item");
                if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                    // The banner gets a null modifier here, while the other case passes one built
                    // by a_2.k.
                    AppScreensKt.ReadinessBanner(this.$model, null, composer, 0, 2);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                LazyItemScope lazyItemScope2 = (LazyItemScope) scopeObj;
                Composer composer2 = (Composer) composerObj;
                int changed2 = (Integer) changedObj;
                Intrinsics.checkNotNullParameter(lazyItemScope2, "$this$item");
                if (composer2.shouldExecute(changed2 & 1, (changed2 & 17) != 16)) {
                    BaseValue model = this.$model;
                    // The nearby check drives two choices: whether the banner appears and which
                    // caption string is shown.
                    boolean nearby = model instanceof NearbyRunningState;
                    if (!nearby) {
                        // Both branches open a replace group with their own key, so the single
                        // end(false) after them closes whichever group was opened.
                        composer2.startReplaceGroup(-517884929);
                        AppScreensKt.ReadinessBanner(model, androidx.compose.foundation.layout.a_2.k(ModifierCompanion.INSTANCE, 0.0f, 0.0f, 0.0f, 4, 7), composer2, 48, 0);
                    } else {
                        composer2.startReplaceGroup(-526751673);
                    }
                    composer2.end(false);
                    // The caption is shown for every model, nearby or not.
                    String label = StringResources.stringResource(nearby ? R.string.onboarding_proceed_model_nearby : R.string.onboarding_proceed_model, composer2);
                    AppText.show(label, null, ((ColorScheme) composer2.consume(AppColors.local)).onSurfaceVariant, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) composer2.consume(AppTypography.local)).bodySmall, composer2, 0, 0, 65530);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
