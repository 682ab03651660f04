/*
 * Zeroes or checks the two timestamps stored in MP4 mvhd, tkhd and mdhd boxes by walking the
 * file's box tree. processBoxes is the recursive worker: it reads each box header inside a byte
 * range, handles timestamp boxes in place and recurses only into moov, trak and mdia. isSanitized
 * drives it in check mode over the whole file, where a nonzero timestamp, a malformed box or an
 * I/O error ends up as false. Sanitize mode writes through the caller's RandomAccessFile, which
 * must then be open for writing.
 */
package app.renbero.ui;

import app.renbero.internal.ResultUtils;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Set;

public abstract class Mp4Timestamps {
   public static final Set containerBoxes = SetsKt.setOf(new String[]{"moov", "trak", "mdia"});
   public static final Set timestampBoxes = SetsKt.setOf(new String[]{"mvhd", "tkhd", "mdhd"});

   // True only if the file parses and at least three timestamp boxes are already zeroed; any failure yields false.
   public static boolean isSanitized(File file) {
      Intrinsics.checkNotNullParameter(file, "file");

      Object result;
      try {
         RandomAccessFile input = new RandomAccessFile(file, "r");
         boolean sanitized;
         try {
            // At least three boxes are needed. For example, one mvhd plus a trak holding tkhd and
            // mdhd gives 3, while a file with no moov gives 0.
            sanitized = processBoxes(input, 0L, input.length(), false) >= 3;
         } catch (Throwable error) {
            // Closes the file before rethrowing, so the outer catch turns the error into false.
            CloseableKt.closeFinally(input, error);
            throw error;
         }

         input.close();
         result = sanitized;
      } catch (Throwable error) {
         result = ResultUtils.createFailure(error);
      }

      return (Boolean) (result instanceof kotlin.Result.Failure ? Boolean.FALSE : result);
   }

   // Walks the boxes in [offset, end): zeroes (or, when not sanitizing, verifies) the two timestamps
   // of every timestamp box, descending into container boxes, and returns how many were handled.
   public static int processBoxes(RandomAccessFile file, long offset, long end, boolean sanitize) throws IOException {
      int count = 0;

      while(offset + 8L <= end) {
         file.seek(offset);
         // Reads the size as unsigned 32-bit, so 0xFFFFFFFF becomes 4294967295 instead of -1.
         long size = (long)file.readInt() & 4294967295L;
         byte[] typeBytes = new byte[4];
         file.readFully(typeBytes);
         String type = new String(typeBytes, Charsets.UTF_8);
         long headerSize = 8L;
         // A size of 0 means the box runs to the end of the current range. A size of 1 means a
         // 64-bit size follows, which makes the header 16 bytes.
         if (size == 0L) {
            size = end - offset;
         } else if (size == 1L) {
            size = file.readLong();
            headerSize = 16L;
            if (size < 16L) {
               throw new IllegalArgumentException("invalid extended MP4 box");
            }
         }

         // A declared size of 4 with an 8-byte header, or a box that overruns its parent, throws
         // here instead of looping or reading past the range.
         if (size >= headerSize && size + offset <= end) {
            long bodyStart = offset + headerSize;
            long boxEnd = offset + size;
            if (timestampBoxes.contains(type)) {
               // The 12 bytes cover 4 version/flag bytes and two 32-bit timestamps. Version 1
               // needs those 4 bytes plus 16.
               if (bodyStart + 12L > boxEnd) {
                  throw new IllegalArgumentException("truncated MP4 timestamp box");
               }

               file.seek(bodyStart);
               int version = file.readUnsignedByte();
               file.skipBytes(3);
               if (version != 0) {
                  if (version != 1) {
                     throw new IllegalStateException("unsupported MP4 full-box version");
                  }

                  if (file.getFilePointer() + 16L > boxEnd) {
                     throw new IllegalArgumentException("truncated 64-bit MP4 timestamp box");
                  }

                  if (sanitize) {
                     file.writeLong(0L);
                     file.writeLong(0L);
                  } else if (file.readLong() != 0L || file.readLong() != 0L) {
                     throw new IllegalArgumentException("MP4 timestamp was not sanitized");
                  }
               } else if (sanitize) {
                  file.writeInt(0);
                  file.writeInt(0);
               } else if (file.readInt() != 0 || file.readInt() != 0) {
                  throw new IllegalArgumentException("MP4 timestamp was not sanitized");
               }

               count++;
            } else if (containerBoxes.contains(type)) {
               count += processBoxes(file, bodyStart, boxEnd, sanitize);
            }

            offset = boxEnd;
         } else {
            throw new IllegalArgumentException("invalid MP4 box bounds");
         }
      }

      // Leftover bytes fewer than a header, say 5, leave the loop but fail this check.
      if (offset != end) {
         throw new IllegalArgumentException("trailing bytes outside MP4 boxes");
      } else {
         return count;
      }
   }
}
