/*
 * Combines List with J6.a_2 as the type EnumEntryList implements.
 */
package enumlist;

import java.util.List;

public interface EnumEntryListBase extends List, J6.a_2 {
}
