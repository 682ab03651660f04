/*
 * Builds the bottom navigation bar for each main screen through one Function2 class. variant picks
 * which MainSection is highlighted and which SectionLambda variant handles selection, while items
 * and sectionData pass through unchanged. The selection callback is cached in the composer's
 * remembered slot and rebuilt only when items changes or nothing is remembered yet, so
 * recompositions with the same list reuse one instance. Variants 3 to 5 draw the bar only when
 * items holds exactly one entry, and they wrap both outcomes in replaceable groups.
 */
package app.renbero.chat;

import app.renbero.ui.MainSection;
import functions.Function1;
import functions.Function2;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import snapshots.ItemList;
import stdlib.Unit;

import java.util.Map;

public final class SectionContent implements Function2 {
    public final int variant;
    /**
     * The list the selection callback is built around. It is also the change key for the
     * remembered callback and, in variants 3 to 5, decides whether the bar appears.
     */
    public final ItemList items;
    /**
     * Handed to BottomBar untouched in every variant.
     */
    public final Map sectionData;

    public SectionContent(ItemList items, Map sectionData, int variant) {
        this.variant = variant;
        this.items = items;
        this.sectionData = sectionData;
    }

    @Override
    public final Object invoke(Object composerArg, Object flagsArg) {
        int variant = this.variant;
        Composer composer = (Composer) composerArg;
        int flags = (Integer) flagsArg;
        // Variants map to bars as follows: 0 is Nearby with SectionLambda 1, 1 is Calls with 2,
        // and 2 has no highlighted section with 3. Variants 3 to 5 have no highlighted section
        // with 4 to 6, and any other value is Chats with 0.
        switch (variant) {
            case 0:
                // Runs the body only when composer.shouldExecute approves flags & 1 together with
                // whether (flags & 3) differs from 2; otherwise the whole group is skipped.
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    MainSection mainSection = MainSection.Nearby;
                    ItemList itemList = this.items;
                    // changed is evaluated on every pass, not only when the slot is empty, so a
                    // different items object forces a fresh callback even when one is cached.
                    boolean changed = composer.changed(itemList);
                    Object localObject = composer.rememberedValue();
                    // On first composition, rememberedValue returns ComposerCompanion.Empty, so a
                    // SectionLambda is created and stored. On a later pass with the same list,
                    // changed is false and the stored object is reused.
                    if (changed || localObject == ComposerCompanion.Empty) {
                        localObject = new SectionLambda(itemList, 1);
                        composer.updateRememberedValue(localObject);
                    }
                    AppScreensKt.BottomBar(mainSection, (Function1) localObject, this.sectionData, composer, 6);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    MainSection mainSection = MainSection.Calls;
                    ItemList itemList = this.items;
                    boolean changed = composer.changed(itemList);
                    Object localObject = composer.rememberedValue();
                    if (changed || localObject == ComposerCompanion.Empty) {
                        localObject = new SectionLambda(itemList, 2);
                        composer.updateRememberedValue(localObject);
                    }
                    AppScreensKt.BottomBar(mainSection, (Function1) localObject, this.sectionData, composer, 6);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 2:
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    ItemList itemList = this.items;
                    boolean changed = composer.changed(itemList);
                    Object localObject = composer.rememberedValue();
                    if (changed || localObject == ComposerCompanion.Empty) {
                        localObject = new SectionLambda(itemList, 3);
                        composer.updateRememberedValue(localObject);
                    }
                    // A null section means BottomBar receives no highlighted entry for this
                    // screen.
                    AppScreensKt.BottomBar((MainSection) null, (Function1) localObject, this.sectionData, composer, 6);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 3:
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    ItemList itemList = this.items;
                    // The bar is only shown on the root screen.
                    if (itemList.size() == 1) {
                        // Each branch opens a group under its own key, so the drawn and not-drawn
                        // outcomes are kept apart in the composer's slots.
                        composer.startReplaceableGroup(-2029082167);
                        boolean changed = composer.changed(itemList);
                        Object localObject = composer.rememberedValue();
                        if (changed || localObject == ComposerCompanion.Empty) {
                            localObject = new SectionLambda(itemList, 4);
                            composer.updateRememberedValue(localObject);
                        }
                        AppScreensKt.BottomBar((MainSection) null, (Function1) localObject, this.sectionData, composer, 6);
                    } else {
                        // With two entries in items, only this empty group is opened and closed,
                        // and no bar is drawn.
                        composer.startReplaceableGroup(1505183176);
                    }
                    // Closes whichever group was opened above; both branches must open one, or the
                    // start and end calls would no longer pair.
                    composer.endGroup(false);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 4:
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    ItemList itemList = this.items;
                    if (itemList.size() == 1) {
                        composer.startReplaceableGroup(1495684183);
                        boolean changed = composer.changed(itemList);
                        Object localObject = composer.rememberedValue();
                        if (changed || localObject == ComposerCompanion.Empty) {
                            localObject = new SectionLambda(itemList, 5);
                            composer.updateRememberedValue(localObject);
                        }
                        AppScreensKt.BottomBar((MainSection) null, (Function1) localObject, this.sectionData, composer, 6);
                    } else {
                        composer.startReplaceableGroup(-896895142);
                    }
                    composer.endGroup(false);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 5:
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    ItemList itemList = this.items;
                    if (itemList.size() == 1) {
                        composer.startReplaceableGroup(-1759806981);
                        boolean changed = composer.changed(itemList);
                        Object localObject = composer.rememberedValue();
                        if (changed || localObject == ComposerCompanion.Empty) {
                            localObject = new SectionLambda(itemList, 6);
                            composer.updateRememberedValue(localObject);
                        }
                        AppScreensKt.BottomBar((MainSection) null, (Function1) localObject, this.sectionData, composer, 6);
                    } else {
                        composer.startReplaceableGroup(1261633590);
                    }
                    composer.endGroup(false);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Also handles any variant above 5 or below 0, each drawing the Chats bar.
            default:
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    MainSection mainSection = MainSection.Chats;
                    ItemList itemList = this.items;
                    boolean changed = composer.changed(itemList);
                    Object localObject = composer.rememberedValue();
                    if (changed || localObject == ComposerCompanion.Empty) {
                        localObject = new SectionLambda(itemList, 0);
                        composer.updateRememberedValue(localObject);
                    }
                    AppScreensKt.BottomBar(mainSection, (Function1) localObject, this.sectionData, composer, 6);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
