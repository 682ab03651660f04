/*
 * Exposes an array of enum constants as a read-only List. Each constant's ordinal serves as its
 * index, so contains and index lookups need no scan; the array is stored as given.
 */
package enumlist;

import A.h_2;

import t6.e_2;

import java.io.Serializable;

/**
 * Read-only list over an array of enum constants, where each constant sits at its ordinal.
 */
public final class EnumEntryList extends e_2 implements EnumEntryListBase, Serializable {
   public final Enum[] entries;

   public EnumEntryList(Enum[] entries) {
      super(0);
      I6.m_2.e(entries, "entries");
      this.entries = entries;
   }

   @Override
   public final int b() {
      // b reports the array length as the list's size.
      return this.entries.length;
   }

   @Override
   public boolean contains(Object element) {
      if (!(element instanceof Enum)) {
         return false;
      }
      int ordinal = ((Enum)element).ordinal();
      // Membership needs the very constant at that ordinal, so an out-of-range ordinal, or a
      // constant of another enum type with the same ordinal, gives false.
      return ordinal >= 0 && ordinal < this.entries.length && this.entries[ordinal] == element;
   }

   @Override
   public Object get(int index) {
      Enum[] entries = this.entries;
      int length = entries.length;
      if (index < 0 || index >= length) {
         throw new IndexOutOfBoundsException(h_2.d(index, length, "index: ", ", size: "));
      }
      return entries[index];
   }

   @Override
   public int indexOf(Object element) {
      if (!(element instanceof Enum)) {
         return -1;
      } else {
         int ordinal = ((Enum)element).ordinal();
         return ordinal >= 0 && ordinal < this.entries.length && this.entries[ordinal] == element ? ordinal : -1;
      }
   }

   @Override
   public int lastIndexOf(Object element) {
      if (!(element instanceof Enum)) {
         return -1;
      } else {
         int ordinal = ((Enum)element).ordinal();
         // Each constant fills a single ordinal slot, so the last index always equals the first.
         return ordinal >= 0 && ordinal < this.entries.length && this.entries[ordinal] == element ? ordinal : -1;
      }
   }
}
