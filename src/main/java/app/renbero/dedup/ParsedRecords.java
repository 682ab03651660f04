/*
 * Value class whose equals, hashCode and toString all cover the same four fields.
 */
package app.renbero.dedup;

import java.util.ArrayList;

// Result of parsing journal frames: the decrypted records, the offset where
// parsing stopped, the frame count and whether every frame authenticated.
public final class ParsedRecords {
  public final ArrayList records;
  public final int end;
  public final int frames;
  public final boolean allAuthenticated;

  public ParsedRecords(ArrayList records, int end, int frames, boolean allAuthenticated) {
    this.records = records;
    this.end = end;
    this.frames = frames;
    this.allAuthenticated = allAuthenticated;
  }

  @Override
  public boolean equals(Object other) {
    // The same reference is equal at once. Otherwise records use ArrayList equality, so both order
    // and each string count, and then the three scalar fields are compared.
    if (this != other) {
      if (!(other instanceof ParsedRecords)) return false;
      ParsedRecords that = (ParsedRecords) other;
      if (!this.records.equals(that.records)
          || this.end != that.end
          || this.frames != that.frames
          || this.allAuthenticated != that.allAuthenticated) return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Fields fold as ((records*31 + end)*31 + frames)*31 + flag hash. For example, records hash 1,
    // end 0, frames 0 and flag false (1237) give 29791 + 1237 = 31028.
    return Boolean.hashCode(allAuthenticated)
        + ((this.records.hashCode() * 31 + Integer.hashCode(this.end)) * 31 + Integer.hashCode(this.frames)) * 31;
  }

  @Override
  public String toString() {
    // The builder holds the text up to "allAuthenticated="; the flag and the closing parenthesis
    // are passed separately to appendTail.
    return app.renbero.internal.DigestMixer.appendTail(
        new StringBuilder("ParsedRecords(records=").append(this.records)
            .append(", end=").append(this.end)
            .append(", frames=").append(this.frames)
            .append(", allAuthenticated="),
        this.allAuthenticated,
        ")");
  }
}
