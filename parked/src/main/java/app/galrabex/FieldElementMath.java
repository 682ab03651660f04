/*
 * Multiplies and squares numbers held as twelve 32-bit limbs, with limb 0 least significant, into
 * a 24-limb result in zz. Each method splits its input into a low half, limbs 0 to 5, and a high
 * half, limbs 6 to 11. FieldArithmetic forms the low product, and the high product is computed
 * inline into zz[12..23]. FieldArithmetic then reduces the result. A product of 6-limb values that
 * compareLimbs derives from the halves is folded back through ModularMath, which gives the shape
 * of a Karatsuba split.
 */
package app.galrabex;

import app.camera.BuilderAppends;

public abstract class FieldElementMath {
    // Multiplies two 12-limb values into a 24-limb result, working on their 6-limb halves.
    public static void multiply(int[] x, int[] y, int[] zz) {
        FieldArithmetic.multiplyLimbs(x, y, zz);
        // Masking with 4294967295L reads each int limb as an unsigned 32-bit value; without it a
        // limb with its top bit set would turn negative inside the long products.
        long y0 = y[6] & 4294967295L;
        long y1 = y[7] & 4294967295L;
        long y2 = y[8] & 4294967295L;
        long y3 = y[9] & 4294967295L;
        long y4 = y[10] & 4294967295L;
        long y5 = y[11] & 4294967295L;
        long x0 = x[6] & 4294967295L;
        // First row of the high product: x[6] times each of y[6..11], with the carry chained
        // through t0..t5 into zz[12..18]. Each sum fits because (2^32-1)^2 + (2^32-1) is below
        // 2^64, and >>> reads it as unsigned.
        long t0 = x0 * y0;
        zz[12] = (int) t0;
        long t1 = x0 * y1 + (t0 >>> 32);
        zz[13] = (int) t1;
        long t2 = x0 * y2 + (t1 >>> 32);
        zz[14] = (int) t2;
        long t3 = x0 * y3 + (t2 >>> 32);
        zz[15] = (int) t3;
        long t4 = x0 * y4 + (t3 >>> 32);
        zz[16] = (int) t4;
        long t5 = x0 * y5 + (t4 >>> 32);
        zz[17] = (int) t5;
        zz[18] = (int) (t5 >>> 32);
        // Rows 1 to 5 add x[6+limb]·y[6+j] into zz[12+limb+j]. The worst case per step is
        // (2^32-1)^2 + 2(2^32-1) = 2^64-1, exactly the unsigned limit, so no carry is lost.
        int zIndex = 12;
        int limb = 1;
        while (limb < 6) {
            int pos1 = zIndex + 1;
            long xi = x[6 + limb] & 4294967295L;
            long u0 = xi * y0 + (zz[pos1] & 4294967295L);
            zz[pos1] = (int) u0;
            int pos2 = zIndex + 2;
            long u1 = xi * y1 + (zz[pos2] & 4294967295L) + (u0 >>> 32);
            zz[pos2] = (int) u1;
            int pos3 = zIndex + 3;
            long u2 = xi * y2 + (zz[pos3] & 4294967295L) + (u1 >>> 32);
            zz[pos3] = (int) u2;
            int pos4 = zIndex + 4;
            long u3 = xi * y3 + (zz[pos4] & 4294967295L) + (u2 >>> 32);
            zz[pos4] = (int) u3;
            int pos5 = zIndex + 5;
            long u4 = xi * y4 + (zz[pos5] & 4294967295L) + (u3 >>> 32);
            zz[pos5] = (int) u4;
            int pos6 = zIndex + 6;
            long u5 = xi * y5 + (zz[pos6] & 4294967295L) + (u4 >>> 32);
            zz[pos6] = (int) u5;
            // zIndex briefly points at zz[18+limb] to store the row's top carry, then resets to
            // pos1 so the next row starts one word higher. For example, row 1 starts at 12, writes
            // zz[13..18] and puts its carry in zz[19]; row 2 starts at 13.
            zIndex += 7;
            zz[zIndex] = (int) (u5 >>> 32);
            limb++;
            zIndex = pos1;
        }
        // reduceCarry feeds both the inner reduceLimbs call and the running total, so the carries
        // of every step reach normalize together with the add or subtract carry.
        int reduceCarry = FieldArithmetic.reduceCarry(zz, zz);
        int reduceLimbs2 = FieldArithmetic.reduceLimbs(18, 12, FieldArithmetic.reduceLimbs(0, 6, 0, zz, zz) + reduceCarry, zz, zz) + reduceCarry;
        int[] dx = new int[6];
        int[] dy = new int[6];
        // dx and dy are filled by compareLimbs, and whether dx·dy is added or subtracted depends
        // only on whether the two returned flags differ.
        int compareLimbs = FieldArithmetic.compareLimbs(x, x, dx) != FieldArithmetic.compareLimbs(y, y, dy) ? 1 : 0;
        int[] tt = new int[12];
        FieldArithmetic.multiplyLimbs(dx, dy, tt);
        ModularMath.normalize(24, reduceLimbs2 + (compareLimbs != 0 ? ModularMath.addLimbs(12, 6, tt, zz) : ModularMath.subLimbs(12, 6, tt, zz)), 18, zz);
    }

    // Squares a 12-limb value into a 24-limb result, working on its 6-limb halves.
    public static void square(int[] x, int[] zz) {
        FieldArithmetic.squareLimbs(x, zz);
        long x0 = x[6] & 4294967295L;
        // Walks limb 5 down to 1, storing each diagonal square x[6+limb]^2 shifted right by one
        // bit: zz[22..23] first, then zz[20..21], down to zz[14..15]. The bit shifted out moves
        // via carry<<31 into the top word of the next lower pair.
        int limb = 5;
        int zIndex = 12;
        int carry = 0;
        while (true) {
            int nextLimb = limb - 1;
            long xVal = x[limb + 6] & 4294967295L;
            long p = xVal * xVal;
            zz[zIndex + 11] = (int) (p >>> 33) | carry << 31;
            int nextIndex = zIndex - 2;
            zz[zIndex + 10] = (int) (p >>> 1);
            carry = (int) p;
            // Taken right after limb 1's diagonal is stored; this branch then handles limb 0 and
            // all cross products and never loops again.
            if (nextLimb <= 0) {
                // x0·x0 is the lowest diagonal. Its low word stays whole at zz[12], and its upper
                // part is folded in shifted, like the halved diagonals above it.
                long sq0 = x0 * x0;
                zz[12] = (int) sq0;
                long x1 = x[7] & 4294967295L;
                long zz2 = zz[14] & 4294967295L;
                // Each cross product x[i]·x[j] with i>j is added once on top of the halved
                // diagonals. Each finished word is written back as w<<1 | previous>>>31, which
                // doubles the whole sum: single cross products become the required pairs and the
                // diagonals return to full value.
                long s1 = x1 * x0 + (carry << 31 & 4294967295L | sq0 >>> 33);
                int w1 = (int) s1;
                zz[13] = w1 << 1 | (int) (sq0 >>> 32) & 1;
                long x2 = x[8] & 4294967295L;
                long zz3 = zz[15] & 4294967295L;
                long zz4 = zz[16] & 4294967295L;
                long s2 = x2 * x0 + (zz2 + (s1 >>> 32));
                int w2 = (int) s2;
                zz[14] = w2 << 1 | w1 >>> 31;
                long s3 = BuilderAppends.multiplyAdd(x2, x1, s2 >>> 32, zz3);
                long s4 = zz4 + (s3 >>> 32);
                long x3 = x[9] & 4294967295L;
                long s5 = (zz[17] & 4294967295L) + (s4 >>> 32);
                long s6 = (zz[18] & 4294967295L) + (s5 >>> 32);
                long s3b = x3 * x0 + (s3 & 4294967295L);
                int w3 = (int) s3b;
                zz[15] = w3 << 1 | w2 >>> 31;
                long s4b = BuilderAppends.multiplyAdd(x3, x1, s3b >>> 32, s4 & 4294967295L);
                long s5b = BuilderAppends.multiplyAdd(x3, x2, s4b >>> 32, s5 & 4294967295L);
                long s6b = s6 + (s5b >>> 32);
                long x4 = x[10] & 4294967295L;
                long s7 = (zz[19] & 4294967295L) + (s6b >>> 32);
                long s8 = (zz[20] & 4294967295L) + (s7 >>> 32);
                long s4c = x4 * x0 + (s4b & 4294967295L);
                int w4 = (int) s4c;
                zz[16] = w3 >>> 31 | w4 << 1;
                long s5c = BuilderAppends.multiplyAdd(x4, x1, s4c >>> 32, s5b & 4294967295L);
                long s6c = BuilderAppends.multiplyAdd(x4, x2, s5c >>> 32, s6b & 4294967295L);
                long s7b = BuilderAppends.multiplyAdd(x4, x3, s6c >>> 32, s7 & 4294967295L);
                long s8b = s8 + (s7b >>> 32);
                long x5 = x[11] & 4294967295L;
                long s9 = (zz[21] & 4294967295L) + (s8b >>> 32);
                long s10 = (zz[22] & 4294967295L) + (s9 >>> 32);
                long s5d = x0 * x5 + (s5c & 4294967295L);
                int w5 = (int) s5d;
                zz[17] = w4 >>> 31 | w5 << 1;
                long s6d = BuilderAppends.multiplyAdd(x5, x1, s5d >>> 32, s6c & 4294967295L);
                long s7c = BuilderAppends.multiplyAdd(x5, x2, s6d >>> 32, s7b & 4294967295L);
                long s8c = BuilderAppends.multiplyAdd(x5, x3, s7c >>> 32, s8b & 4294967295L);
                long s9b = BuilderAppends.multiplyAdd(x5, x4, s8c >>> 32, s9 & 4294967295L);
                long s10b = s10 + (s9b >>> 32);
                int w6 = (int) s6d;
                zz[18] = w6 << 1 | w5 >>> 31;
                int w7 = (int) s7c;
                zz[19] = w6 >>> 31 | w7 << 1;
                int w8 = (int) s8c;
                zz[20] = w7 >>> 31 | w8 << 1;
                int w9 = (int) s9b;
                zz[21] = w8 >>> 31 | w9 << 1;
                int w10 = (int) s10b;
                zz[22] = w9 >>> 31 | w10 << 1;
                // The top carry and the last bit of w10 complete the one-bit left shift of the
                // accumulated sum.
                zz[23] = w10 >>> 31 | zz[23] + (int) (s10b >>> 32) << 1;
                int reduceCarry = FieldArithmetic.reduceCarry(zz, zz);
                int totalCarry = reduceCarry + FieldArithmetic.reduceLimbs(18, 12, FieldArithmetic.reduceLimbs(0, 6, 0, zz, zz) + reduceCarry, zz, zz);
                // A square needs only one difference, and its square is always subtracted, so no
                // sign flag is compared as in multiply.
                int[] dx = new int[6];
                FieldArithmetic.compareLimbs(x, x, dx);
                int[] tt = new int[12];
                FieldArithmetic.squareLimbs(dx, tt);
                ModularMath.normalize(24, ModularMath.subLimbs(12, 6, tt, zz) + totalCarry, 18, zz);
                return;
            }
            zIndex = nextIndex;
            limb = nextLimb;
        }
    }
}
