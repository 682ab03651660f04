package app.renbero.ui.screens;

import androidx.compose.runtime.MutableState;

/**
 * The state setters of the later DM screen (the file class of a later PeerScreen.kt): each writes
 * one remembered on/off state of that screen, as its click and result lambdas call them. The parked
 * ui/screens/PeerScreenKt.kt (a second copy of the DM screen) holds none of them; its contact export
 * stands in ContactVcardExport.kt, which exportContactVcard hands on to.
 */
public final class PeerScreenKt {
    /**
     * This class holds only static methods and is never instantiated.
     */
    private PeerScreenKt() {}

    /** the picked contact written as a vCard file in the share cache */
    public static java.io.File exportContactVcard(android.content.Context context, android.net.Uri contact) throws java.io.IOException {
        // The call is passed on unchanged, so IOException and the IllegalArgumentException from a
        // missing contact reach the caller as they are.
        return ContactVcardExportKt.exportContactVcard(context, contact);
    }

    /** the delete confirmation (or attachment sheet) open */
    public static void setDeleteConfirmOpen(MutableState state, boolean open) {
        // The state is a raw MutableState and receives a boxed Boolean. It must hold a Boolean, or
        // its readers fail with ClassCastException. Every setter below writes the same way.
        state.setValue(Boolean.valueOf(open));
    }

    /** the media section shown */
    public static void setMediaSectionShown(MutableState state, boolean shown) {
        state.setValue(Boolean.valueOf(shown));
    }

    /** a bottom sheet visible */
    public static void setSheetVisible(MutableState state, boolean visible) {
        state.setValue(Boolean.valueOf(visible));
    }

    /** a panel visible */
    public static void setPanelVisible(MutableState state, boolean visible) {
        state.setValue(Boolean.valueOf(visible));
    }

    /** a menu visible */
    public static void setMenuVisible(MutableState state, boolean visible) {
        state.setValue(Boolean.valueOf(visible));
    }

    /** a menu open */
    public static void setMenuOpen(MutableState state, boolean open) {
        state.setValue(Boolean.valueOf(open));
    }

    /** a dropdown expanded */
    public static void setExpanded(MutableState state, boolean expanded) {
        state.setValue(Boolean.valueOf(expanded));
    }

    /** a dialog visible */
    public static void setDialogVisible(MutableState state, boolean visible) {
        state.setValue(Boolean.valueOf(visible));
    }
}
