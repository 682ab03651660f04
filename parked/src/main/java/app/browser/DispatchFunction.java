/*
 * Packs many small two-argument functions into one Function2 class, with the branch fixed by
 * caseIndex when the object is built. invoke switches on that index. Cases 2 and 3 compare two
 * VaultSyncEvent values for sorting, case 4 turns a stack of Destination values into route
 * strings, and case 14 builds a call history key. Cases 10 to 12 pass a value through or combine a
 * Reducer with its input, and most other cases draw one piece of UI through a Composer, usually a
 * text label or the back arrow icon. The one static value any case writes is IconCache.arrowBack.
 * The caller must pass arguments of the types the chosen case casts to.
 */
package app.browser;

import app.renbero.help.CallHistoryEntry;
import app.renbero.ui.CallUiComponents;
import app.collections.CollectionUtils;
import app.color.ColorValues;
import app.color.SolidBrush;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import app.circle.PathCommandWriter;
import app.errors.ExhaustiveBranchException;
import app.functions.Function2;
import app.wire.IconCache;
import app.lang.LongBox;
import app.lang.Unit;
import app.renbero.chat.AccountDestination;
import app.renbero.chat.AppScreensKt;
import app.renbero.chat.BrowserLinkDestination;
import app.renbero.chat.CallsDestination;
import app.renbero.chat.CirclesDestination;
import app.renbero.chat.DebugDestination;
import app.renbero.chat.Destination;
import app.renbero.chat.DevicesDestination;
import app.renbero.chat.DmChat;
import app.renbero.chat.HomeDestination;
import app.renbero.chat.LinkDeviceDestination;
import app.renbero.chat.MoreDestination;
import app.renbero.chat.NotesDestination;
import app.renbero.chat.OnboardingDestination;
import app.renbero.chat.PeopleDestination;
import app.renbero.chat.PersonDestination;
import app.renbero.chat.PublicChat;
import app.renbero.chat.SettingsDestination;
import app.renbero.chat.TranscriptionDestination;
import app.renbero.chat.TransferIdentityDestination;
import app.renbero.chat.TransfersDestination;
import app.renbero.chat.TrustConsent;
import app.renbero.chat.VerifyPeer;
import app.reduce.Reducer;
import app.reduce.ReducerInput;
import app.state.ItemList;
import app.ui.AppIcon;
import app.ui.AppText;
import app.renbero.internal.Longs;
import app.vault.wire.VaultCodec;
import app.vault.wire.VaultSyncEvent;
import app.core.wrapper.ColorTint;
import app.core.wrapper.ImageVector;
import app.core.wrapper.ImageVectorBuilder;

import java.util.ArrayList;

/**
 * Holds one two-argument function for each case index. The index picks the branch, and each branch
 * casts the arguments to the types it expects, so a wrong type throws ClassCastException.
 */
public final class DispatchFunction implements Function2 {
    /**
     * Set once in a constructor and never changed, so an instance always runs the same branch of
     * invoke. Values outside 0 to 28 reach the default branch.
     */
    public final int caseIndex;

    /**
     * Keeps the index as given with no range check, so an out-of-range index only shows up later,
     * when invoke takes the default branch.
     */
    public DispatchFunction(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    /**
     * The first argument is ignored; only caseIndex is kept.
     */
    public DispatchFunction(int unused, int caseIndex) {
        // Gives the same object as the one-argument constructor called with the same caseIndex.
        this.caseIndex = caseIndex;
    }

    /**
     * Returns the selected branch's result. This is an Integer for cases 2 and 3, a new list for
     * case 4, a String for case 14, the input Boolean for case 10, and what combine returns for
     * cases 11 and 12. Every other branch returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object first, Object second) {
        // Stays false, so in the render cases the second argument of shouldCompose is just whether
        // the low two flag bits are not equal to 2.
        boolean fallback = false;
        // The shared return value for every branch that has no result of its own.
        Unit unit = Unit.INSTANCE;
        // Every branch returns directly, so no case falls through into the next one.
        switch (this.caseIndex) {
            case 0:
                ((Number) second).longValue();
                return unit;
            // Identical to case 0, and the first argument is never read.
            case 1:
                ((Number) second).longValue();
                return unit;
            case 2: {
                // Orders events by time, author device, author sequence, then event id.
                VaultSyncEvent left = (VaultSyncEvent) first;
                VaultSyncEvent right = (VaultSyncEvent) second;
                // Boxes both times before comparing; the sign of the result decides the order.
                int byTime = Longs.compare(new LongBox(left.hybridTime), new LongBox(right.hybridTime));
                // Returns the first nonzero result, so each later key only breaks ties. If the
                // times differ, device ids, sequences and event ids are never compared.
                if (byTime != 0) {
                    return byTime;
                }
                // Compares device ids with compareLexicographic, where case 3 uses
                // compareUnsigned. The two cases can order the same events differently, so keep
                // each caller on the same case.
                int byDevice = VaultCodec.compareLexicographic(left.authorDeviceId, right.authorDeviceId);
                if (byDevice != 0) {
                    return byDevice;
                }
                // Reached only when time and device id are both equal, so the sequence decides
                // before the event id is looked at.
                int bySequence = Longs.compare(new LongBox(left.authorSequence), new LongBox(right.authorSequence));
                if (bySequence != 0) {
                    return bySequence;
                }
                // This is the last tie-breaker, and a zero here means the two events count as
                // equal under this order.
                return VaultCodec.compareLexicographic(left.eventId, right.eventId);
            }
            // Uses the same key order as case 2, but compares the byte arrays with
            // compareUnsigned.
            case 3: {
                VaultSyncEvent left = (VaultSyncEvent) first;
                VaultSyncEvent right = (VaultSyncEvent) second;
                // Time is compared exactly as in case 2, so only the byte array keys can make the
                // two orders disagree.
                int byTime = Longs.compare(new LongBox(left.hybridTime), new LongBox(right.hybridTime));
                if (byTime != 0) {
                    return byTime;
                }
                // Reached only when the two times are equal.
                int byDevice = VaultCodec.compareUnsigned(left.authorDeviceId, right.authorDeviceId);
                if (byDevice != 0) {
                    return byDevice;
                }
                int bySequence = Longs.compare(new LongBox(left.authorSequence), new LongBox(right.authorSequence));
                if (bySequence != 0) {
                    return bySequence;
                }
                // Returns zero only when all four keys match.
                return VaultCodec.compareUnsigned(left.eventId, right.eventId);
            }
            case 4: {
                // Saves the destination stack as route strings.
                ItemList itemList = (ItemList) second;
                // The list capacity comes from sizeOrDefault, with 10 as the fallback value.
                ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(itemList, 10));
                // Output order follows the stack order, one string per destination. An empty stack
                // gives an empty list.
                for (Destination destination : (Iterable<Destination>) itemList) {
                    // Destinations without parameters are matched with equals against their single
                    // instance, so each one produces a fixed string with no colon.
                    if (destination.equals(OnboardingDestination.INSTANCE)) {
                        arrayList.add("onboarding");
                    } else if (destination.equals(HomeDestination.INSTANCE)) {
                        arrayList.add("home");
                    } else if (destination.equals(PeopleDestination.INSTANCE)) {
                        arrayList.add("people");
                    } else if (destination.equals(CallsDestination.INSTANCE)) {
                        arrayList.add("calls");
                    } else if (destination.equals(MoreDestination.INSTANCE)) {
                        arrayList.add("more");
                    } else {
                        if (destination instanceof PersonDestination) {
                            // Destinations with parameters add the value after a colon, for
                            // example "person:" followed by the person id.
                            arrayList.add("person:" + ((PersonDestination) destination).personId);
                        } else if (destination.equals(PublicChat.INSTANCE)) {
                            arrayList.add("public");
                        } else if (destination.equals(NotesDestination.INSTANCE)) {
                            arrayList.add("notes");
                        } else if (destination instanceof DmChat) {
                            // DmChat, VerifyPeer and TrustConsent each use their own prefix with
                            // the same peerHex field, so one peer gives three different routes.
                            arrayList.add("dm:" + ((DmChat) destination).peerHex);
                        } else if (destination instanceof VerifyPeer) {
                            arrayList.add("verify:" + ((VerifyPeer) destination).peerHex);
                        } else if (destination instanceof TrustConsent) {
                            arrayList.add("trust:" + ((TrustConsent) destination).peerHex);
                        } else if (destination.equals(DevicesDestination.INSTANCE)) {
                            arrayList.add("devices");
                        } else if (destination.equals(LinkDeviceDestination.INSTANCE)) {
                            arrayList.add("linkdevice");
                        } else if (destination.equals(BrowserLinkDestination.INSTANCE)) {
                            arrayList.add("browserlink");
                        } else if (destination.equals(TransferIdentityDestination.INSTANCE)) {
                            arrayList.add("transferidentity");
                        } else if (destination.equals(TransfersDestination.INSTANCE)) {
                            arrayList.add("transfers");
                        } else if (destination.equals(TranscriptionDestination.INSTANCE)) {
                            arrayList.add("transcription");
                        } else {
                            if (destination instanceof CirclesDestination) {
                                String str = ((CirclesDestination) destination).circleId;
                                // A null circle id is saved as "circles:" with nothing after it.
                                if (str == null) {
                                    str = "";
                                }
                                // concat needs a non-null argument, which the null check just
                                // above guarantees.
                                arrayList.add("circles:".concat(str));
                            } else if (destination.equals(SettingsDestination.INSTANCE)) {
                                arrayList.add("settings");
                            } else if (destination.equals(AccountDestination.INSTANCE)) {
                                arrayList.add("account");
                            } else {
                                // A destination that matches no known type throws, so each new
                                // destination type needs its own route string here.
                                if (!destination.equals(DebugDestination.INSTANCE)) {
                                    throw new ExhaustiveBranchException(0);
                                }
                                // DebugDestination is the last match, and any destination reaching
                                // this point has already failed every earlier test.
                                arrayList.add("debug");
                            }
                        }
                    }
                }
                // Returns a list built during this call, and the input stack is only iterated.
                return arrayList;
            }
            case 5: {
                // Passes changedFlags(1) and ignores the second argument.
                Composer composer = (Composer) first;
                // A fresh changedFlags(1) is computed on each call, so the flags the caller passes
                // in second never reach MainScreen.
                AppScreensKt.MainScreen(ComposerUtils.changedFlags(1), composer);
                return unit;
            }
            case 6: {
                Composer composer = (Composer) first;
                // The low bit goes to shouldCompose as its first argument, and the low two bits
                // decide the second. For example, flags 6 gives 0 and false, and flags 7 gives 1
                // and true.
                int flags = ((Number) second).intValue();
                // When this returns false, the group is skipped and nothing is drawn.
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // The last three numbers are passed through to render as given. Most text
                    // cases pass 6, and the longer message cases pass 0.
                    AppText.render("Message", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    // Runs only when nothing was rendered, so each call does exactly one of render
                    // or skipGroup.
                    composer.skipGroup();
                }
                return unit;
            }
            case 7: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Handles the flags the same way as case 6, and only the label differs.
                    AppText.render("Panic wipe?", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 8: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Uses the same flag test as cases 6 and 7, but the eleventh-from-last render
                    // argument is 0 here instead of 6.
                    AppText.render("Deletes keys, sessions, sealed outbox, public cache, verified marks. This cannot be undone.", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 9: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Same flag handling and render arguments as case 6, with a different label.
                    AppText.render("Nickname (display only)", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 10: {
                Boolean bool = (Boolean) first;
                // Unboxes the value, so a null first argument throws, then returns the same
                // Boolean.
                bool.booleanValue();
                // The same object that came in is returned, so identity is kept.
                return bool;
            }
            case 11:
                // Cases 11 and 12 do the same thing and return what combine returns.
                return ((Reducer) first).combine((ReducerInput) second);
            case 12:
                // Both arguments are cast before combine is called, so wrong types fail here
                // rather than inside the reducer.
                return ((Reducer) first).combine((ReducerInput) second);
            case 13: {
                Composer composer = (Composer) first;
                // Like case 5, this passes a fresh changedFlags(1) and never reads the second
                // argument.
                CallUiComponents.showEncryptionNotice(ComposerUtils.changedFlags(1), composer);
                return unit;
            }
            case 14: {
                // Builds a key from peer id, time and position. For example, peer "ab", time 5 and
                // index 2 give "ab:5:2".
                int index = ((Number) first).intValue();
                CallHistoryEntry callHistoryEntry = (CallHistoryEntry) second;
                // String concatenation writes a null peer id as the text "null" instead of
                // throwing. Two entries with the same peer and time differ only by index, so the
                // key stays unique only as long as the indexes differ.
                return callHistoryEntry.peerIdHex + ":" + callHistoryEntry.occurredAtMs + ":" + index;
            }
            case 15: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                // Unlike the other render cases, this passes the comparison result directly; the
                // outcome is the same because fallback is false.
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2)) {
                    // Reads the static cache first, and only a null value leads to building the
                    // vector below.
                    ImageVector imageVector = IconCache.arrowBack;
                    // Builds the arrow vector once and stores it in IconCache. Later calls reuse
                    // it, unless they run at the same time before it is stored.
                    if (imageVector == null) {
                        // The vector is 24 by 24 units, and the viewport is also 24 by 24.
                        ImageVectorBuilder imageVectorBuilder = new ImageVectorBuilder("AutoMirrored.Filled.ArrowBack", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, true, 96);
                        int defaultType = ColorTint.defaultType;
                        // The path is filled with the default color, and no stroke is set here.
                        SolidBrush brush = new SolidBrush(ColorValues.defaultColor);
                        // Path commands collect in pathCommandWriter.commands and are handed to
                        // addPath once the path is closed.
                        PathCommandWriter pathCommandWriter = new PathCommandWriter(1);
                        // Traces a left-pointing arrow. It starts at (20, 11), runs left to x
                        // 7.83, then goes up to (13.42, 5.41) and (12, 4), then reaches the tip at
                        // (4, 12). From there it goes down to (12, 20) and (13.41, 18.59), back to
                        // (7.83, 13), right to x 20, and finally up 2 units to y 11 where it
                        // started.
                        pathCommandWriter.moveTo(20.0f, 11.0f);
                        pathCommandWriter.horizontalTo(7.83f);
                        pathCommandWriter.lineTo(13.42f, 5.41f);
                        pathCommandWriter.lineTo(12.0f, 4.0f);
                        pathCommandWriter.lineTo(4.0f, 12.0f);
                        pathCommandWriter.lineTo(12.0f, 20.0f);
                        pathCommandWriter.lineTo(13.41f, 18.59f);
                        pathCommandWriter.lineTo(7.83f, 13.0f);
                        pathCommandWriter.horizontalTo(20.0f);
                        pathCommandWriter.relativeVerticalTo(-2.0f);
                        pathCommandWriter.close();
                        // The path must be closed before it is added, because build reads the
                        // commands that have been collected up to that point.
                        ImageVectorBuilder.addPath(imageVectorBuilder, pathCommandWriter.commands, 0, brush);
                        ImageVector built = imageVectorBuilder.build();
                        // Stored before rendering, so the next call that sees this cache skips the
                        // build entirely.
                        IconCache.arrowBack = built;
                        imageVector = built;
                    }
                    // The numbers 48 and 12 are passed through to render as given.
                    AppIcon.render(imageVector, null, null, 0L, composer, 48, 12);
                } else {
                    // Skips the group without touching IconCache, so the vector is only built when
                    // the icon is actually drawn.
                    composer.skipGroup();
                }
                return unit;
            }
            case 16: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // This text and case 8 pass 0 where the shorter labels pass 6.
                    AppText.render("Копии файлов исчезнут из аккаунта и с других ваших устройств их больше нельзя будет получить. На этом устройстве файлы останутся.", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 17: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Same flag handling as case 6, and cases 18 and 27 render the same label
                    // text.
                    AppText.render("Коды совпадают?", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 18: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Identical to case 27 in both label and arguments.
                    AppText.render("Аккаунт", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 19: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Same flag test and render arguments as the other short labels.
                    AppText.render("Отозвать устройство?", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 20: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Handles the flags like case 6, with only the label changed.
                    AppText.render("Электронная почта", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 21: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    AppText.render("Код из письма", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 22: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Same label and arguments as case 26 and the default branch.
                    AppText.render("Название устройства", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 23: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    AppText.render("Пароль аккаунта", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 24: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Same flag handling as case 6, with a different label.
                    AppText.render("Отображаемое имя", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 25: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Uses the short-label value 6 even though the text is a question, as cases 7
                    // and 19 do.
                    AppText.render("Загрузить историю сообщений?", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 26: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Cases 22, 26 and the default render the same label. Any index other than 0
                    // through 28 falls into the default case and also shows this text.
                    AppText.render("Название устройства", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 27: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    AppText.render("Аккаунт", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 28: {
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    // Same structure as case 19, another question title that passes 6.
                    AppText.render("Переименовать устройство?", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            default: {
                // Casts first to Composer like the other render cases. So an out-of-range index
                // with arguments of another type throws ClassCastException here.
                Composer composer = (Composer) first;
                int flags = ((Number) second).intValue();
                if (composer.shouldCompose(flags & 1, (flags & 3) != 2 ? true : fallback)) {
                    AppText.render("Название устройства", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    // As in every render case, skipGroup runs only when shouldCompose returns
                    // false.
                    composer.skipGroup();
                }
                return unit;
            }
        }
    }
}
