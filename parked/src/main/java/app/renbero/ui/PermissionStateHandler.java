/*
 * One Function1 serves four callbacks, chosen by the branch number fixed at construction. Branches
 * 0 and 1 store a boolean result and update a message state. Branch 2 starts a pending
 * language-pack state. Any other branch builds a disposable-effect result. The meaning of the two
 * MutableState fields changes with the branch: in branch 2, enabledState holds a String and
 * messageState a LanguagePackState.
 */
package app.renbero.ui;

import app.renbero.functions.Function1;
import app.renbero.lang.Unit;
import app.renbero.media.AndroidLanguagePackStatus;
import app.renbero.runtime.Intrinsics;
import app.renbero.speech.LanguagePackState;
import app.renbero.trust.EffectScope;
import app.renbero.trust.MutableState;

public final class PermissionStateHandler implements Function1 {
    public final int branch;
    public final MutableState enabledState;
    public final MutableState messageState;

    public PermissionStateHandler(MutableState mutableState, MutableState mutableState2, int i2) {
        this.branch = i2;
        this.enabledState = mutableState;
        this.messageState = mutableState2;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any branch other than 0, 1 or 2 falls through to the effect case.
        switch (this.branch) {
            case 0:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                this.enabledState.setValue(Boolean.valueOf(booleanValue));
                // A denial also stores a fixed Russian notice that offers a six-digit code as a
                // fallback. A grant leaves the previous message in place.
                if (!booleanValue) {
                    this.messageState.setValue("Камера не разрешена. Можно продолжить по шестизначному коду.");
                }
                return Unit.INSTANCE;
            case 1:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                this.enabledState.setValue(Boolean.valueOf(booleanValue2));
                // In this branch messageState holds a Boolean, and it is reset to false only on a
                // grant.
                if (booleanValue2) {
                    this.messageState.setValue(Boolean.FALSE);
                }
                return Unit.INSTANCE;
            case 2:
                Integer packIndex = (Integer) obj;
                // Unboxing through getClass throws on a null index before any state changes.
                packIndex.getClass();
                String str = (String) this.enabledState.getValue();
                Intrinsics.checkNotNullExpressionValue(str, "access$TranscriptionScreen$lambda$4(...)");
                // The new state starts as DOWNLOAD_PENDING for the stored string and the given
                // index.
                this.messageState.setValue(new LanguagePackState(str, AndroidLanguagePackStatus.DOWNLOAD_PENDING, packIndex, null, 8));
                return Unit.INSTANCE;
            default:
                // Takes the effect scope and returns a ContactsLookup over both states as the
                // effect's result.
                Intrinsics.checkNotNullParameter((EffectScope) obj, "$this$DisposableEffect");
                return new ContactsLookup(3, this.enabledState, this.messageState);
        }
    }
}
