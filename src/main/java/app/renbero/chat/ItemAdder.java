/*
 * Turns each navigation action into a no-argument callback over one shared ItemList. variant
 * selects either appending a destination through add or handing the list to
 * AppScreensKt.removeLastEntry. Most destinations are shared INSTANCE objects; VerifyPeer and
 * CirclesDestination are constructed anew on every call.
 */
package app.renbero.chat;

import kotlin.jvm.functions.Function0;
import snapshots.ItemList;
import kotlin.Unit;

/**
 * Holds no state besides its two fields, so one instance can be invoked repeatedly; each call
 * performs exactly one add or one removeLastEntry call.
 */
public final class ItemAdder implements Function0 {
    /**
     * Chooses the action. Variants 6 to 9, 11 to 13, 17 to 24, 27 and 28 call removeLastEntry.
     * Variants 3 and 10 both add TransfersDestination, and any unlisted value, negative included,
     * adds NotesDestination.
     */
    public final int variant;
    /**
     * Mutated in place by every variant; whoever holds a reference to this same list sees the
     * change.
     */
    public final ItemList items;

    public ItemAdder(ItemList items, int variant) {
        this.variant = variant;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                // Opens peer verification with an empty string argument, as a new object on each
                // call.
                VerifyPeer destination = new VerifyPeer("");
                this.items.add(destination);
                return Unit.INSTANCE;
            }
            case 1: {
                PublicChat destination = PublicChat.INSTANCE;
                this.items.add(destination);
                return Unit.INSTANCE;
            }
            case 2: {
                // Created with a null argument on every call rather than shared.
                CirclesDestination destination = new CirclesDestination(null);
                this.items.add(destination);
                return Unit.INSTANCE;
            }
            case 3: {
                TransfersDestination destination = TransfersDestination.INSTANCE;
                this.items.add(destination);
                return Unit.INSTANCE;
            }
            case 4:
                this.items.add(DevicesDestination.INSTANCE);
                return Unit.INSTANCE;
            case 5:
                this.items.add(SettingsDestination.INSTANCE);
                return Unit.INSTANCE;
            case 6:
                // Every removing variant delegates to this same helper, so what happens on an
                // empty list depends on removeLastEntry alone.
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 7:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 8:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 9:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 10: {
                // Identical to variant 3.
                TransfersDestination destination = TransfersDestination.INSTANCE;
                this.items.add(destination);
                return Unit.INSTANCE;
            }
            case 11:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 12:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 13:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 14:
                this.items.add(LinkDeviceDestination.INSTANCE);
                return Unit.INSTANCE;
            case 15:
                this.items.add(BrowserLinkDestination.INSTANCE);
                return Unit.INSTANCE;
            case 16: {
                TransferIdentityDestination destination = TransferIdentityDestination.INSTANCE;
                this.items.add(destination);
                return Unit.INSTANCE;
            }
            case 17:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 18:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 19:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 20:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 21:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 22:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 23:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 24:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 25:
                this.items.add(AccountDestination.INSTANCE);
                return Unit.INSTANCE;
            case 26:
                this.items.add(DebugDestination.INSTANCE);
                return Unit.INSTANCE;
            case 27:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            case 28:
                AppScreensKt.removeLastEntry(this.items);
                return Unit.INSTANCE;
            // Reached by 29 and by every value without its own case.
            default:
                this.items.add(NotesDestination.INSTANCE);
                return Unit.INSTANCE;
        }
    }
}
