/*
 * A cursor over a byte array. One position field is shared by every read and write, and each call
 * advances it by the bytes consumed or produced. Multi-byte integers are big-endian.
 * Length-prefixed blocks read a four-byte length through readU32 and then that many bytes. The
 * format value chosen at construction picks a branch in several methods; the branches differ
 * mainly in which bounds, range or null checks they make and which message they throw.
 * getDataIfConsumed hands back the array only once position has reached its end.
 */
package app.circle;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import java.math.BigInteger;
import kotlin.jvm.internal.Intrinsics;
import t6.l_2;

public final class WireBuffer {
  /**
   * The backing array is held by reference, so writes land directly in the caller's array and
   * reads see its current contents.
   */
  public final byte[] data;
  // Selects which variant of each read/write method is used.
  public final int format;
  /**
   * Index of the next byte to read or write. It starts at 0 unless the position-taking constructor
   * or the magic-checking constructor moves it.
   */
  public int position;

  /**
   * Stores data as given and leaves position at 0.
   */
  public WireBuffer(int format, boolean flag, byte[] data) {
    this.format = format;
    this.data = data;
  }

  /**
   * Passes bytes and the backing array to l_2.i at the current position, then advances position by
   * bytes.length. Only formats 12 and 16 check here that the bytes fit; formats 10 and 18 also
   * skip the null check.
   */
  public void writeBytes(byte[] bytes) {
    switch (this.format) {
      case 4:
        Intrinsics.checkNotNullParameter(bytes, "value");
        l_2.i(this.position, 0, 0, 12, bytes, this.data);
        this.position = bytes.length + this.position;
        return;
      case 6:
        Intrinsics.checkNotNullParameter(bytes, "value");
        l_2.i(this.position, 0, 0, 12, bytes, this.data);
        this.position = bytes.length + this.position;
        return;
      case 10:
        l_2.i(this.position, 0, 0, 12, bytes, this.data);
        this.position = bytes.length + this.position;
        return;
      // Example: at position 6, writing 4 bytes into an 8-byte buffer gives end 10 > 8, so the
      // call throws before anything is copied or position moves.
      case 12: {
        Intrinsics.checkNotNullParameter(bytes, "value");
        int start = this.position;
        int end = bytes.length + start;
        byte[] buffer = this.data;
        if (end > buffer.length) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        l_2.i(start, 0, 0, 12, bytes, buffer);
        this.position += bytes.length;
        return;
      }
      case 14:
        Intrinsics.checkNotNullParameter(bytes, "input");
        l_2.i(this.position, 0, 0, 12, bytes, this.data);
        this.position += bytes.length;
        return;
      case 16: {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        int start = this.position;
        int end = bytes.length + start;
        byte[] buffer = this.data;
        if (end > buffer.length) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        l_2.i(start, 0, 0, 12, bytes, buffer);
        this.position += bytes.length;
        return;
      }
      case 18:
        l_2.i(this.position, 0, 0, 12, bytes, this.data);
        this.position += bytes.length;
        return;
      case 19:
        Intrinsics.checkNotNullParameter(bytes, "value");
        l_2.i(this.position, 0, 0, 12, bytes, this.data);
        this.position += bytes.length;
        return;
      case 21:
        Intrinsics.checkNotNullParameter(bytes, "value");
        l_2.i(this.position, 0, 0, 12, bytes, this.data);
        this.position += bytes.length;
        return;
      case 23:
        Intrinsics.checkNotNullParameter(bytes, "value");
        l_2.i(this.position, 0, 0, 12, bytes, this.data);
        this.position += bytes.length;
        return;
      default:
        Intrinsics.checkNotNullParameter(bytes, "input");
        l_2.i(this.position, 0, 0, 12, bytes, this.data);
        this.position += bytes.length;
        return;
    }
  }

  /**
   * Returns l_2.l's result for the range position to position+count and advances by count. Every
   * format except 17 first requires count >= 0 and that the range ends within the array; if not,
   * it throws and position is unchanged. For example, count 4 at position 10 in a 12-byte array
   * throws.
   */
  public byte[] readBytes(int count) {
    switch (this.format) {
      case 0:
        if (count >= 0) {
          int start = this.position;
          byte[] buffer = this.data;
          if (start + count <= buffer.length) {
            byte[] result = l_2.l(start, start + count, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      case 1:
        if (count >= 0) {
          int start = this.position;
          byte[] buffer = this.data;
          if (start + count <= buffer.length) {
            byte[] result = l_2.l(start, start + count, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      case 2:
        if (count >= 0) {
          int start = this.position;
          int end = start + count;
          byte[] buffer = this.data;
          if (end <= buffer.length) {
            byte[] result = l_2.l(start, end, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      case 3:
        if (count >= 0) {
          int start = this.position;
          byte[] buffer = this.data;
          if (start + count <= buffer.length) {
            byte[] result = l_2.l(start, start + count, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      case 5:
        if (count >= 0) {
          int start = this.position;
          byte[] buffer = this.data;
          if (start + count <= buffer.length) {
            byte[] result = l_2.l(start, start + count, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      // Same checks as the other formats, but a short buffer reports "truncated circle frame".
      case 7:
        if (count >= 0) {
          int start = this.position;
          byte[] buffer = this.data;
          if (start + count <= buffer.length) {
            byte[] result = l_2.l(start, start + count, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("truncated circle frame".toString());
      case 8:
        if (count >= 0) {
          int start = this.position;
          int end = start + count;
          byte[] buffer = this.data;
          if (end <= buffer.length) {
            byte[] result = l_2.l(start, end, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      case 9:
        if (count >= 0) {
          int start = this.position;
          int end = start + count;
          byte[] buffer = this.data;
          if (end <= buffer.length) {
            byte[] result = l_2.l(start, end, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      case 11:
        if (count >= 0) {
          int start = this.position;
          byte[] buffer = this.data;
          if (start + count <= buffer.length) {
            byte[] result = l_2.l(start, start + count, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      case 13:
        if (count >= 0) {
          int start = this.position;
          byte[] buffer = this.data;
          if (start + count <= buffer.length) {
            byte[] result = l_2.l(start, start + count, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      case 15:
        if (count >= 0) {
          int start = this.position;
          byte[] buffer = this.data;
          if (start + count <= buffer.length) {
            byte[] result = l_2.l(start, start + count, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      // No bounds or sign check in this format; any range error comes from l_2.l itself, before
      // position is advanced.
      case 17: {
        int start = this.position;
        byte[] result = l_2.l(start, start + count, this.data);
        this.position += count;
        return result;
      }
      // Here the check compares count with the bytes remaining rather than summing start and
      // count, so a very large count cannot wrap the comparison.
      case 20:
        if (count >= 0) {
          byte[] buffer = this.data;
          int length = buffer.length;
          int start = this.position;
          if (count <= length - start) {
            byte[] result = l_2.l(start, start + count, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      case 22:
        if (count >= 0) {
          byte[] buffer = this.data;
          int length = buffer.length;
          int start = this.position;
          if (count <= length - start) {
            byte[] result = l_2.l(start, start + count, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      default:
        if (count >= 0) {
          int start = this.position;
          byte[] buffer = this.data;
          if (start + count <= buffer.length) {
            byte[] result = l_2.l(start, start + count, buffer);
            this.position += count;
            return result;
          }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
    }
  }

  /**
   * Java evaluates the operands left to right, so the first byte read becomes the top byte; for
   * example, 00 00 01 02 gives 258. A first byte of 0x80 or more gives a negative int.
   */
  public int readInt() {
    return (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
  }

  /**
   * Writes the top byte first through the format's writeByte, so 258 becomes 00 00 01 02.
   */
  public void writeInt(int value) {
    for (int i = 0; i < 4; i++) {
      writeByte((value >>> (24 - (i * 8))) & 255);
    }
  }

  /**
   * Builds the value from eight bytes, most significant first. Formats 0, 2, 3, 5, 7 and 9 reject
   * a result with the top bit set, that is, a first byte of 0x80 or more. Format 11 and the
   * default branch return the signed value.
   */
  public long readLong() {
    switch (this.format) {
      case 0: {
        long value = 0;
        for (int i = 0; i < 8; i++) {
          value = (value << 8) | readByte();
        }
        if (value >= 0) {
          return value;
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      }
      case 2: {
        long value = 0;
        for (int i = 0; i < 8; i++) {
          value = (value << 8) | readByte();
        }
        if (value >= 0) {
          return value;
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      }
      case 3: {
        long value = 0;
        for (int i = 0; i < 8; i++) {
          value = (value << 8) | readByte();
        }
        if (value >= 0) {
          return value;
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      }
      case 5: {
        long value = 0;
        for (int i = 0; i < 8; i++) {
          value = (value << 8) | readByte();
        }
        if (value >= 0) {
          return value;
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      }
      case 7: {
        long value = 0;
        for (int i = 0; i < 8; i++) {
          value = (value << 8) | readByte();
        }
        if (value >= 0) {
          return value;
        }
        throw new IllegalArgumentException("negative circle integer".toString());
      }
      // Reads each byte through readBytes(1) and masks it to 0 to 255, so the bounds checks of
      // readBytes apply.
      case 9: {
        long value = 0;
        for (int i = 0; i < 8; i++) {
          value = (value << 8) | (readBytes(1)[0] & 255);
        }
        if (value >= 0) {
          return value;
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
      }
      // No sign check: bytes 80 00 00 00 00 00 00 00 return Long.MIN_VALUE.
      case 11: {
        long value = 0;
        for (int i = 0; i < 8; i++) {
          value = (value << 8) | readByte();
        }
        return value;
      }
      default: {
        long value = 0;
        for (int i = 0; i < 8; i++) {
          value = (value << 8) | readByte();
        }
        return value;
      }
    }
  }

  /**
   * Writes eight bytes, most significant first; for example, 1 becomes seven zero bytes followed
   * by 01. Only formats 4 and 6 reject negative values.
   */
  public void writeLong(long value) {
    switch (this.format) {
      case 4:
        if (value < 0) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        for (int i = 0; i < 8; i++) {
          writeByte(((int) (value >>> (56 - (i * 8)))) & 255);
        }
        return;
      // Stores each byte directly into data rather than going through writeByte. Past the end of
      // the array, the array store itself throws ArrayIndexOutOfBoundsException.
      case 6:
        if (value < 0) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        for (int i = 0; i < 8; i++) {
          int octet = ((int) (value >>> (56 - (i * 8)))) & 255;
          if (octet < 0 || octet >= 256) {
            throw new IllegalArgumentException("Failed requirement.".toString());
          }
          byte[] buffer = this.data;
          int index = this.position;
          this.position = index + 1;
          buffer[index] = (byte) octet;
        }
        return;
      case 10:
        for (int i = 0; i < 8; i++) {
          writeByte(((int) (value >>> (56 - (i * 8)))) & 255);
        }
        return;
      case 12:
        for (int i = 0; i < 8; i++) {
          writeByte((int) ((value >>> (56 - (i * 8))) & 255));
        }
        return;
      default:
        for (int i = 0; i < 8; i++) {
          writeByte((int) ((value >>> (56 - (i * 8))) & 255));
        }
        return;
    }
  }

  /**
   * Format-independent bounded read, used by readByte's default branch and by readLimitedString.
   * The check "start <= length - count" is written without summing start and count; on failure
   * position does not move.
   */
  public byte[] readChunk(int count) {
    if (count >= 0) {
      int start = this.position;
      byte[] buffer = this.data;
      if (start <= buffer.length - count) {
        byte[] result = l_2.l(start, start + count, buffer);
        this.position += count;
        return result;
      }
    }
    throw new IllegalArgumentException("Failed requirement.".toString());
  }

  /**
   * Reads a U32 length, then that many bytes as the magnitude.
   */
  public BigInteger readBigInteger() {
    int length = readU32();
    int start = this.position;
    byte[] buffer = this.data;
    if (start + length <= buffer.length) {
      byte[] magnitude = ArraysKt.copyOfRange(buffer, start, start + length);
      this.position += length;
      // Signum 1 makes the bytes a non-negative magnitude, so a leading 0x80 is not read as
      // negative, and a zero length yields BigInteger.ZERO.
      return new BigInteger(1, magnitude);
    }
    throw new IllegalArgumentException("not enough data for big num".toString());
  }

  /**
   * Reads a U32 length prefix and then the block; for example, 00 00 00 03 61 62 63 returns three
   * bytes and advances position by 7.
   */
  public byte[] readByteString() {
    int length = readU32();
    // An empty block returns a fresh empty array without touching the buffer beyond the four
    // prefix bytes.
    if (length == 0) {
      return new byte[0];
    }
    int start = this.position;
    byte[] buffer = this.data;
    if (start <= buffer.length - length) {
      byte[] result = ArraysKt.copyOfRange(buffer, start, start + length);
      this.position += length;
      return result;
    }
    throw new IllegalArgumentException("not enough data for block".toString());
  }

  /**
   * Same layout as readByteString, decoded by StringsKt.decodeToString.
   */
  public String readUtf8() {
    // decodeToString without the strict flag replaces malformed UTF-8 with U+FFFD instead of
    // throwing, unlike readLimitedString.
    return StringsKt.decodeToString(readByteString());
  }

  // Big-endian unsigned 32-bit read.
  public int readU32() {
    // Ignores format. The result is held in an int, so a first byte of 0x80 or more comes back
    // negative; 00 00 01 00 gives 256.
    byte[] buffer = this.data;
    int start = this.position;
    // Position is advanced only after this bounds check passes, so a buffer with fewer than four
    // bytes left throws and leaves position unchanged.
    if (start <= buffer.length - 4) {
      int index1 = start + 1;
      this.position = index1;
      int high = (buffer[start] & 255) << 24;
      int index2 = index1 + 1;
      this.position = index2;
      int upperTwo = high | ((buffer[index1] & 255) << 16);
      int index3 = index2 + 1;
      this.position = index3;
      int upperThree = upperTwo | ((buffer[index2] & 255) << 8);
      int end = index3 + 1;
      this.position = end;
      return (buffer[index3] & 255) | upperThree;
    }
    throw new IllegalArgumentException("4 bytes for U32 exceeds buffer.".toString());
  }

  /**
   * Returns the backing array itself only when position equals its length, confirming that reads
   * or writes covered it exactly. An 8-byte buffer at position 7 throws "wire size mismatch".
   */
  public byte[] getDataIfConsumed() {
    int consumed = this.position;
    byte[] buffer = this.data;
    if (consumed == buffer.length) {
      return buffer;
    }
    throw new IllegalArgumentException("wire size mismatch".toString());
  }

  /**
   * Reads a U32 length and moves position past that many bytes without copying them.
   */
  public void skipBlock() {
    int length = readU32();
    int start = this.position;
    byte[] buffer = this.data;
    // Rejects a negative length from readU32 as well as a block running past the end. For example,
    // length 5 read at position 8 of a 12-byte buffer fails because 8 > 12 - 5.
    if (length >= 0 && start <= buffer.length - length) {
      this.position = start + length;
      return;
    }
    throw new IllegalArgumentException("not enough data for block".toString());
  }

  // Reads a string prefixed by a 16-bit big-endian length in [1, maxLength].
  public String readLimitedString(int maxLength) {
    // The two length bytes are consumed even when the length is then rejected. For example, 00 05
    // with maxLength 4 throws before any body bytes are read.
    int high = readByte();
    int low = readByte();
    int length = (high << 8) | low;
    if (1 <= length && length <= maxLength) {
      byte[] bytes = readChunk(length);
      // The true flag makes decoding strict, so malformed UTF-8 throws CharacterCodingException
      // instead of being replaced.
      return StringsKt.decodeToString(bytes, 0, bytes.length, true);
    }
    throw new IllegalArgumentException("Failed requirement.".toString());
  }

  /**
   * Assembling the four bytes in a long keeps them from wrapping. 7F FF FF FF gives
   * Integer.MAX_VALUE, while 80 00 00 00 gives 2147483648 and is rejected.
   */
  public int readNonNegativeInt() {
    long value = ((long) readByte() << 24) | ((long) readByte() << 16) | ((long) readByte() << 8) | readByte();
    if (value <= 2147483647L) {
      return (int) value;
    }
    throw new IllegalArgumentException("Failed requirement.".toString());
  }

  /**
   * Returns the next byte as 0 to 255. Most formats first check that position is inside the array;
   * format 7 reports a short buffer as "truncated circle frame".
   */
  public int readByte() {
    switch (this.format) {
      case 0: {
        int index = this.position;
        byte[] buffer = this.data;
        if (index >= buffer.length) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        this.position = index + 1;
        return buffer[index] & 255;
      }
      case 2: {
        int index = this.position;
        byte[] buffer = this.data;
        if (index >= buffer.length) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        this.position = index + 1;
        return buffer[index] & 255;
      }
      case 3: {
        int index = this.position;
        byte[] buffer = this.data;
        if (index >= buffer.length) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        this.position = index + 1;
        return buffer[index] & 255;
      }
      case 5: {
        int index = this.position;
        byte[] buffer = this.data;
        if (index >= buffer.length) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        this.position = index + 1;
        return buffer[index] & 255;
      }
      case 7: {
        int index = this.position;
        byte[] buffer = this.data;
        if (index >= buffer.length) {
          throw new IllegalArgumentException("truncated circle frame".toString());
        }
        this.position = index + 1;
        return buffer[index] & 255;
      }
      case 11: {
        int index = this.position;
        byte[] buffer = this.data;
        if (index >= buffer.length) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        this.position = index + 1;
        return buffer[index] & 255;
      }
      case 13: {
        int index = this.position;
        byte[] buffer = this.data;
        if (index >= buffer.length) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        this.position = index + 1;
        return buffer[index] & 255;
      }
      // Formats 15 and 17 index the array without a check, so reading past the end throws
      // ArrayIndexOutOfBoundsException from the array access.
      case 15: {
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        return buffer[index] & 255;
      }
      case 17: {
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        return buffer[index] & 255;
      }
      case 20: {
        int index = this.position;
        byte[] buffer = this.data;
        if (index >= buffer.length) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        this.position = index + 1;
        return buffer[index] & 255;
      }
      case 22: {
        int index = this.position;
        byte[] buffer = this.data;
        if (index >= buffer.length) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        this.position = index + 1;
        return buffer[index] & 255;
      }
      case 26: {
        int index = this.position;
        byte[] buffer = this.data;
        if (index >= buffer.length) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        this.position = index + 1;
        return buffer[index] & 255;
      }
      // Delegates to readChunk, which performs the bounds check.
      default:
        return readChunk(1)[0] & 255;
    }
  }

  /**
   * Stores one byte at position and advances it. No format checks the array bounds, so writing
   * past the end throws ArrayIndexOutOfBoundsException from the array store.
   */
  public void writeByte(int value) {
    switch (this.format) {
      case 4: {
        if (value < 0 || value >= 256) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        buffer[index] = (byte) value;
        return;
      }
      case 10: {
        if (value < 0 || value >= 256) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        buffer[index] = (byte) value;
        return;
      }
      case 12: {
        if (value < 0 || value >= 256) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        buffer[index] = (byte) value;
        return;
      }
      case 14: {
        if (value < 0 || value >= 256) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        buffer[index] = (byte) value;
        return;
      }
      case 16: {
        if (value < 0 || value >= 256) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        buffer[index] = (byte) value;
        return;
      }
      // Formats 18, 19, 21 and 23 skip the 0 to 255 check; the cast keeps only the low eight bits,
      // so 0x1FF is stored as 0xFF.
      case 18: {
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        buffer[index] = (byte) value;
        return;
      }
      case 19: {
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        buffer[index] = (byte) value;
        return;
      }
      case 21: {
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        buffer[index] = (byte) value;
        return;
      }
      case 23: {
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        buffer[index] = (byte) value;
        return;
      }
      default: {
        if (value < 0 || value >= 256) {
          throw new IllegalArgumentException("Failed requirement.".toString());
        }
        byte[] buffer = this.data;
        int index = this.position;
        this.position = index + 1;
        buffer[index] = (byte) value;
        return;
      }
    }
  }

  // Verifies that data starts with the given magic bytes and positions after them.
  public WireBuffer(byte[] magic, byte[] data) {
    // Format 25 selects the default branches of the format-switched methods.
    this.format = 25;
    this.position = 0;
    this.data = data;
    // Compares byte by byte. If data is shorter than magic, data[i] throws
    // ArrayIndexOutOfBoundsException before a mismatch can be reported.
    for (int i = 0; i != magic.length; i++) {
      if (magic[i] != data[i]) {
        throw new IllegalArgumentException("magic-number incorrect".toString());
      }
    }
    // Skips the matched prefix, so a four-byte magic leaves position at 4.
    this.position += magic.length;
  }

  /**
   * Format 24 with a caller-chosen starting position; the position is not checked against the
   * array length.
   */
  public WireBuffer(int position, byte[] data) {
    this.format = 24;
    this.position = position;
    this.data = data;
  }

  /**
   * Allocates a zero-filled array of the given size for writing; every branch does the same. A
   * negative size throws NegativeArraySizeException.
   */
  public WireBuffer(int size, int format) {
    this.format = format;
    switch (format) {
      case 6:
        this.data = new byte[size];
        return;
      case 10:
        this.data = new byte[size];
        return;
      case 12:
        this.data = new byte[size];
        return;
      case 14:
        this.data = new byte[size];
        return;
      case 16:
        this.data = new byte[size];
        return;
      case 18:
        this.data = new byte[size];
        return;
      case 19:
        this.data = new byte[size];
        return;
      case 27:
        this.data = new byte[size];
        return;
      default:
        this.data = new byte[size];
        return;
    }
  }

  /**
   * Wraps the given array for reading with position at 0. Every format except 25 rejects a null
   * array through the Kotlin null check.
   */
  public WireBuffer(byte[] data, int format) {
    this.format = format;
    switch (format) {
      case 3:
        Intrinsics.checkNotNullParameter(data, "data");
        this.data = data;
        return;
      case 5:
        Intrinsics.checkNotNullParameter(data, "data");
        this.data = data;
        return;
      case 7:
        Intrinsics.checkNotNullParameter(data, "data");
        this.data = data;
        return;
      case 8:
        Intrinsics.checkNotNullParameter(data, "value");
        this.data = data;
        return;
      case 9:
        Intrinsics.checkNotNullParameter(data, "value");
        this.data = data;
        return;
      case 11:
        Intrinsics.checkNotNullParameter(data, "data");
        this.data = data;
        return;
      case 22:
        Intrinsics.checkNotNullParameter(data, "data");
        this.data = data;
        return;
      // Explicitly resets position to 0, matching the other branches, which rely on the field's
      // default.
      case 25:
        this.position = 0;
        this.data = data;
        return;
      case 26:
        Intrinsics.checkNotNullParameter(data, "value");
        this.data = data;
        return;
      case 28:
        Intrinsics.checkNotNullParameter(data, "bytes");
        this.data = data;
        return;
      default:
        Intrinsics.checkNotNullParameter(data, "value");
        this.data = data;
        return;
    }
  }
}
