/*
 * Runs one of several no-argument UI actions, chosen by the $r8$classId given at construction.
 * Each action works on the shared RenbeRoApp and a single MutableState. Values 0 and 1 reset the
 * service or mark the app busy, and set the state to false or true. Value 2 saves the state's text
 * as a new record in the RecordStore, and 3 sends that text through the service. Any other value
 * applies default typography through SettingsScreen. The state holds a Boolean for 0 and 1 but a
 * String for 2 and 3, so each instance needs a state of the matching type or the casts fail.
 */
package app.renbero.ui;

import app.chat.RecordStore;
import app.chat.SortKeySelector;
import app.chat.TextRecord;
import app.renbero.RenbeRoApp;
import app.renbero.help.TypographyPreferences;
import app.renbero.regex.Regex;
import app.renbero.regex.StringUtils;
import app.renbero.trust.MutableState;
import app.sorting.ChainedComparator;
import collections.ByteArrays;
import collections.CollectionUtils;
import core.Unit;
import formatting.HexFormatter;
import functions.Function0;
import Preconditions.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ChatInputAction implements Function0 {
    public final int $r8$classId;
    public final RenbeRoApp $app;
    public final MutableState $textState;

    public ChatInputAction(RenbeRoApp renbeRoApp, MutableState mutableState, int classId) {
        this.$r8$classId = classId;
        this.$app = renbeRoApp;
        this.$textState = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                this.$app.getService().reset();
                this.$textState.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 1:
                this.$app.setBusy(true);
                this.$textState.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 2: {
                RenbeRoApp renbeRoApp = this.$app;
                MutableState mutableState = this.$textState;
                RecordStore recordStore = renbeRoApp.getRecordStore();
                String str = (String) mutableState.getValue();
                Regex regex = RecordStore.REGEX;
                // The timestamp is read before the lock is taken, so the record carries the time
                // the action ran, not the time the lock was obtained.
                long currentTimeMillis = System.currentTimeMillis();
                String newId;
                // Holding the store's lock keeps the size check, the append and the update in one
                // step against other code that locks the same object.
                synchronized (recordStore) {
                    Intrinsics.checkNotNullParameter(str, "text");
                    String trimmed = StringUtils.trim(str).toString();
                    boolean enabled = recordStore.enabled;
                    newId = null;
                    // A record is added only when the store is enabled, the trimmed text is 1 to
                    // 8000 characters, the clock is non-negative and fewer than 2000 records
                    // exist. With 1999 records one more fits; at 2000 nothing is saved.
                    if (enabled && trimmed.length() != 0 && (trimmed.length() <= 8000 && currentTimeMillis >= 0L)
                            && ((List) recordStore.records.getValue()).size() < 2000) {
                        // New record gets an id made from 16 random bytes
                        byte[] idBytes = new byte[16];
                        recordStore.random.nextBytes(idBytes);
                        // The id is the 16 random bytes joined into one string through
                        // HexFormatter.
                        String id = ByteArrays.joinToString(idBytes, new HexFormatter(17));
                        ArrayList records = CollectionUtils.plus((Collection) recordStore.records.getValue(),
                                new TextRecord(id, currentTimeMillis, trimmed));
                        SortKeySelector selector = new SortKeySelector(9);
                        // The enlarged list is sorted before it goes to update, and the id counts
                        // as saved only when update returns true.
                        if (recordStore.update(CollectionUtils.sortedWith(records, new ChainedComparator(selector, 17)))) {
                            newId = id;
                        }
                    }
                }
                // The input is cleared only after a successful save, so rejected or failed text
                // stays in the field.
                if (newId != null) {
                    mutableState.setValue("");
                }
                return Unit.INSTANCE;
            }
            case 3: {
                MutableState mutableState2 = this.$textState;
                String strTrim = StringUtils.trim((String) mutableState2.getValue()).toString();
                // Whitespace-only input is neither sent nor cleared. Otherwise the trimmed text is
                // sent and the field is emptied afterwards.
                if (strTrim.length() > 0) {
                    this.$app.getService().sendMessage(strTrim);
                    mutableState2.setValue("");
                }
                return Unit.INSTANCE;
            }
            default:
                SettingsScreen.applySettings(this.$app, this.$textState, TypographyPreferences.defaults);
                return Unit.INSTANCE;
        }
    }
}
