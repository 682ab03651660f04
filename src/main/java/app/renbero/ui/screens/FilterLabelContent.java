/*
 * Shows the text label for a single ChatListFilter. It maps the filter's ordinal to a string
 * resource and draws it with AppText.Text, and it skips when the composer reports nothing changed.
 */
package app.renbero.ui.screens;

import material.AppText;

import app.renbero.trust.Composer;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.functions.Function2;

import resources.StringResources;

import kotlin.Unit;

public final class FilterLabelContent implements Function2 {
    /**
     * The filter whose label is drawn; it is fixed when the object is built.
     */
    public final ChatListFilter filter;

    public FilterLabelContent(ChatListFilter chatListFilter) {
        this.filter = chatListFilter;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = (Integer) obj2;
        // Bit 0 of the change mask together with the masked check decides whether the call may be
        // skipped.
        if (composer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
            // String resource of the label for each filter
            int labelRes;
            // The cases follow the ChatListFilter declaration order. An entry added without a case
            // throws NoWhenBranchMatchedException.
            switch (this.filter.ordinal()) {
                case 0:
                    labelRes = 2131820771;
                    break;
                case 1:
                    labelRes = 2131820775;
                    break;
                case 2:
                    labelRes = 2131820776;
                    break;
                case 3:
                    labelRes = 2131820772;
                    break;
                case 4:
                    labelRes = 2131820773;
                    break;
                case 5:
                    labelRes = 2131820774;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // The trailing mask asks for default values for every optional Text parameter, leaving
            // only the string.
            AppText.Text(StringResources.stringResource(labelRes, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
