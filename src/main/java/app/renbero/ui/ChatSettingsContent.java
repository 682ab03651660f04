/*
 * Captures the full argument set of the chat settings screen. When the composer calls it with the
 * changed flags, it redraws that screen with the same values and callbacks. The trailing changed
 * constructor argument is not kept; invoke rebuilds the flags itself.
 */
package app.renbero.ui;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.Set;

public final class ChatSettingsContent implements Function2 {
    public final String title;
    public final String subtitle;
    public final String peerKey;
    public final boolean isMuted;
    public final boolean isArchived;
    public final boolean isPinned;
    public final boolean isBlocked;
    public final int unreadCount;
    public final Set labels;
    public final boolean isEnabled;
    public final Function0 onBack;
    public final Function0 onSearch;
    public final Function0 onInfo;
    public final Function0 onExport;
    public final Function0 onDelete;

    public ChatSettingsContent(String title, String subtitle, String peerKey, boolean isMuted, boolean isArchived, boolean isPinned, boolean isBlocked, int unreadCount, Set labels, boolean isEnabled, Function0 onBack, Function0 onSearch, Function0 onInfo, Function0 onExport, Function0 onDelete, int changed) {
        this.title = title;
        this.subtitle = subtitle;
        this.peerKey = peerKey;
        this.isMuted = isMuted;
        this.isArchived = isArchived;
        this.isPinned = isPinned;
        this.isBlocked = isBlocked;
        this.unreadCount = unreadCount;
        this.labels = labels;
        this.isEnabled = isEnabled;
        this.onBack = onBack;
        this.onSearch = onSearch;
        this.onInfo = onInfo;
        this.onExport = onExport;
        this.onDelete = onDelete;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The flags passed on come from a fixed constant, so every call forwards the same value
        // whatever obj2 holds.
        int changed = ComposerUtils.updateChangedFlags(1);
        Set labels = this.labels;
        Function0 onExport = this.onExport;
        Function0 onDelete = this.onDelete;
        // Every field is passed through unchanged, in the same order as the constructor
        // parameters.
        SettingsScreens.ChatSettings(this.title, this.subtitle, this.peerKey, this.isMuted, this.isArchived, this.isPinned, this.isBlocked, this.unreadCount, labels, this.isEnabled, this.onBack, this.onSearch, this.onInfo, onExport, onDelete, composer, changed);
        return Unit.INSTANCE;
    }
}
