/*
 * Supplies a new mutable state starting at ChatListFilter.ALL each time it is invoked.
 */
package app.renbero.ui.screens;

import app.renbero.trust.ComposerUtils;

import kotlin.jvm.functions.Function0;

public final class InitialFilterState implements Function0 {
    @Override
    public final Object invoke() {
        return ComposerUtils.mutableStateOf(ChatListFilter.ALL);
    }
}
