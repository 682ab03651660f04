package app.renbero.ui;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;

import java.util.Set;

/** The later settings screens as the decompiled code calls them; only the members called. */
public final class SettingsScreens {
    private SettingsScreens() {}

    /**
     * ChatSettings with the one changed-flags word the decompiled caller passes; the second word, for
     * the parameters past the tenth, is 0 (not known to be unchanged).
     */
    @SuppressWarnings("unchecked")
    public static void ChatSettings(String title, String subtitle, String peerKey, boolean isMuted, boolean isArchived, boolean isPinned, boolean isBlocked, int unreadCount, Set labels, boolean isEnabled, Function0 onBack, Function0 onSearch, Function0 onInfo, Function0 onExport, Function0 onDelete, Composer composer, int changed) {
        ChatSettingsKt.ChatSettings(title, subtitle, peerKey, isMuted, isArchived, isPinned, isBlocked, unreadCount, labels, isEnabled, onBack, onSearch, onInfo, onExport, onDelete, composer, changed, 0);
    }
}
