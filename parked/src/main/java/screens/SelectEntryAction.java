/*
 * Click handler that stores its entry in selection. Variant 0 and every other value run the same
 * statement, so the result does not depend on the variant.
 */
package screens;

public final class SelectEntryAction implements functions.Block0 {
    public final int variant;
    public final entries.ListEntry entry;
    public final runtime.ValueState selection;

    public SelectEntryAction(entries.ListEntry entry, runtime.ValueState selection, int variant) {
        this.variant = variant;
        this.entry = entry;
        this.selection = selection;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.selection.setValue(this.entry);
                return lang.UnitValue.INSTANCE;
            default:
                this.selection.setValue(this.entry);
                return lang.UnitValue.INSTANCE;
        }
    }
}
