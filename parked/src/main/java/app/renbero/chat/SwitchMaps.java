package app.renbero.chat;

import androidx.lifecycle.Lifecycle;
import app.renbero.ui.MainSection;

/** Compiler-generated switch-map holder for enum-switch. Do not edit. */
public abstract class SwitchMaps {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        int[] eventOrdinals = new int[Lifecycle.Event.values().length];
        try {
            eventOrdinals[Lifecycle.Event.ON_RESUME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            eventOrdinals[Lifecycle.Event.ON_PAUSE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = eventOrdinals;
        // The section map is built but never stored.
        int[] sectionOrdinals = new int[MainSection.values().length];
        try {
            sectionOrdinals[MainSection.Chats.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sectionOrdinals[MainSection.Nearby.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sectionOrdinals[MainSection.Calls.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
