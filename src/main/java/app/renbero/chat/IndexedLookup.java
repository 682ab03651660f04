/*
 * Maps an index to a value taken from a list. invoke turns its argument into an int and fetches
 * that element. Depending on the stored case number, it then either reads one property of the
 * element or drops it and returns null. Both constructors keep the list and the case number; the
 * second also reads a property singleton chosen by case before storing the list.
 */
package app.renbero.chat;

import app.renbero.ui.FileIdProperty;
import app.renbero.ui.IdentityKeyProperty;
import app.renbero.ui.IdentityKeyProperty2;
import app.renbero.ui.KeyProperty;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class IndexedLookup extends Lambda implements Function1 {
    /**
     * Only 1, 4, 9 and 13 produce a value, reading the identity key, key, second identity key or
     * file id. Every other number, including 14 and above or negatives, only fetches the element
     * and returns null.
     */
    public final int switching_field;
    /**
     * The reference is stored as passed, so invoke sees later changes to the list.
     */
    public final List items;

    /**
     * The boolean is never read; it only sets this overload apart from the (List, int) one.
     */
    public IndexedLookup(int switchingField, List items, boolean ignored) {
        super(1);
        this.switching_field = switchingField;
        this.items = items;
    }

    public IndexedLookup(List items, int switchingField) {
        super(1);
        this.switching_field = switchingField;
        // loads the property reference that matches this case
        switch (switchingField) {
            case 4:
                KeyProperty keyProperty = KeyProperty.$INSTANCE;
                break;
            case 9:
                IdentityKeyProperty2 identityKeyProperty2 = IdentityKeyProperty2.INSTANCE;
                break;
            case 13:
                FileIdProperty fileIdProperty = FileIdProperty.FILE_ID;
                break;
            default:
                IdentityKeyProperty identityKeyProperty = IdentityKeyProperty.IDENTITY_KEY;
                break;
        }
        this.items = items;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.switching_field) {
            case 0:
                // intValue truncates the index, so a Long 7 reads element 7 and a Double 2.9 reads
                // element 2. A null or non-Number argument fails before the list is touched.
                int intValue = ((Number) obj).intValue();
                // The element is discarded, but get still runs, so an index below 0 or at least
                // the list size throws IndexOutOfBoundsException instead of returning null.
                this.items.get(intValue);
                return null;
            case 1:
                int intValue1 = ((Number) obj).intValue();
                Object identityItem = this.items.get(intValue1);
                // Reads the identity key from the fetched element; cases 4, 9 and 13 do the same
                // with their own property.
                return IdentityKeyProperty.IDENTITY_KEY.get(identityItem);
            case 2:
                int intValue2 = ((Number) obj).intValue();
                this.items.get(intValue2);
                return null;
            case 3:
                int intValue3 = ((Number) obj).intValue();
                this.items.get(intValue3);
                return null;
            case 4:
                int intValue4 = ((Number) obj).intValue();
                Object item = this.items.get(intValue4);
                return KeyProperty.$INSTANCE.get(item);
            case 5:
                int intValue5 = ((Number) obj).intValue();
                this.items.get(intValue5);
                return null;
            case 6:
                int intValue6 = ((Number) obj).intValue();
                this.items.get(intValue6);
                return null;
            case 7:
                int intValue7 = ((Number) obj).intValue();
                this.items.get(intValue7);
                return null;
            case 8:
                int intValue8 = ((Number) obj).intValue();
                this.items.get(intValue8);
                return null;
            case 9:
                int intValue9 = ((Number) obj).intValue();
                Object item2 = this.items.get(intValue9);
                return IdentityKeyProperty2.INSTANCE.get(item2);
            case 10:
                int intValue10 = ((Number) obj).intValue();
                this.items.get(intValue10);
                return null;
            case 11:
                int intValue11 = ((Number) obj).intValue();
                this.items.get(intValue11);
                return null;
            case 12:
                int intValue12 = ((Number) obj).intValue();
                this.items.get(intValue12);
                return null;
            case 13:
                int intValue13 = ((Number) obj).intValue();
                Object item3 = this.items.get(intValue13);
                return FileIdProperty.FILE_ID.get(item3);
            default:
                int intValue14 = ((Number) obj).intValue();
                this.items.get(intValue14);
                return null;
        }
    }
}
