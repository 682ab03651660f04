/*
 * Remembers a saveable vertical scroll state and builds the modifier that scrolls content with
 * that same state.
 */
package app.renbero.internal;

import androidx.compose.foundation.ScrollingLayoutElement;
import functions.Callback0;
import gestures.ScrollOrientation;
import runtime.ComposerTokens;
import runtime.UiComposer;
import saving.StateSaver;
import shared.SaveableStates;
import ui.ModifierChain;
import widgets.InitialScroll;
import widgets.ScrollStateHolder;

public abstract class ScrollStateUtils {

    public static final ScrollStateHolder rememberScrollState(UiComposer composer) {
        Object[] objArr = new Object[0];
        StateSaver saver = ScrollStateHolder.SAVER;
        // This is keyed on the constant 0, so once a factory is stored it is reused for as long as
        // the remembered value is kept.
        boolean changed = composer.changed(0);
        Object rememberedValue = composer.rememberedValue();
        if (changed || rememberedValue == ComposerTokens.EMPTY) {
            rememberedValue = new InitialScroll(0, 2);
            composer.updateRememberedValue(rememberedValue);
        }
        // The remembered InitialScroll factory and ScrollStateHolder.SAVER go to rememberSaveable
        // with an empty input array.
        return (ScrollStateHolder) SaveableStates.rememberSaveable(objArr, saver, (Callback0) rememberedValue, composer, 0, 4);
    }

    public static ModifierChain scrollModifier(ModifierChain modifierChain, ScrollStateHolder scrollState) {
        // Both pieces share one state: first a_2.i with vertical orientation and the state's
        // interactionSource, then a ScrollingLayoutElement holding that state.
        return androidx.compose.foundation.a_2.i(modifierChain, scrollState, ScrollOrientation.Vertical, true, null, scrollState.interactionSource, true, null)
                .then(new ScrollingLayoutElement(scrollState));
    }
}
