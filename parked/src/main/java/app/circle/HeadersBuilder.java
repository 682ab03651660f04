/*
 * Keeps one flat ArrayList of entries. add appends a name followed by its value after passing
 * through l_2.b0, removeByName drops matching pairs, and build passes the list to j_2 as a String
 * array. writeLong and writeByte append single Byte objects to the same list.
 */
package app.circle;

import Q6.l_2;
import j7.j_2;
import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class HeadersBuilder {
  public final ArrayList entries;

  /**
   * Argument 1 presizes the list for 20 elements, which is ten name/value pairs; any other value
   * uses the default capacity.
   */
  public HeadersBuilder(int i) {
    switch (i) {
      case 1:
        this.entries = new ArrayList(20);
        return;
      default:
        this.entries = new ArrayList();
        return;
    }
  }

  public void add(String name, String value) {
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(value, "value");
    ArrayList list = this.entries;
    list.add(name);
    list.add(l_2.b0(value).toString());
  }

  public j_2 build() {
    return new j_2((String[]) this.entries.toArray(new String[0]));
  }

  public void writeLong(long value) {
    if (value < 0) {
      throw new IllegalArgumentException("Failed requirement.".toString());
    }
    for (int i = 0; i < 8; i++) {
      // Emits the most significant byte first, so 1 becomes seven zero bytes and then 1.
      writeByte((int) ((value >>> (56 - (i * 8))) & 255));
    }
  }

  // Entries are stored as alternating name/value pairs.
  public void removeByName(String name) {
    int i = 0;
    while (true) {
      ArrayList list = this.entries;
      if (i >= list.size()) {
        return;
      }
      if (name.equalsIgnoreCase((String) list.get(i))) {
        list.remove(i);
        list.remove(i);
        // Stepping back by two cancels the increment below, so the pair that shifted into index i
        // is checked too.
        i -= 2;
      }
      i += 2;
    }
  }

  /**
   * The value is kept as a boxed Byte, so 200 passes the check and is stored as -56 by the cast.
   */
  public void writeByte(int value) {
    if (value < 0 || value >= 256) {
      throw new IllegalArgumentException("Failed requirement.".toString());
    }
    this.entries.add(Byte.valueOf((byte) value));
  }
}
