/*
 * Splits an iterator into windows of size elements, starting a new window every step elements, and
 * yields each window into a sequence builder.
 */
package windowing

internal class ChunkedFlow<T>(
    private val size: Int,
    private val step: Int,
    private val iterator: Iterator<T>,
) {
    suspend fun collect(collector: SequenceScope<List<T>>) {
        // When step is at least size, windows do not overlap and step - size elements are skipped
        // between them. For example, size 3 and step 5 over 0..9 gives [0,1,2] and [5,6,7], then
        // the partial [8,9].
        if (step >= size) {
            var skip = 0
            // The first buffer's capacity is capped so a very large window does not preallocate.
            var buf = ArrayList<T>(minOf(size, 1024))
            while (iterator.hasNext()) {
                val v = iterator.next()
                if (skip > 0) {
                    skip--
                } else {
                    buf.add(v)
                    if (buf.size == size) {
                        collector.yield(buf)
                        buf = ArrayList(size)
                        skip = step - size
                    }
                }
            }
            if (buf.isNotEmpty()) collector.yield(buf)
        } else {
            // When step is less than size, windows overlap, so a deque is shifted by step after
            // each full window, and every yield is a copy.
            val buf = ArrayDeque<T>()
            while (iterator.hasNext()) {
                buf.addLast(iterator.next())
                if (buf.size == size) {
                    collector.yield(ArrayList(buf))
                    repeat(step) { buf.removeFirst() }
                }
            }
            // Trailing partial windows, each shifted by step.
            while (buf.size > step) {
                collector.yield(ArrayList(buf))
                repeat(step) { buf.removeFirst() }
            }
            // The last remainder, of at most step elements, is yielded as the deque itself.
            if (buf.isNotEmpty()) collector.yield(buf)
        }
    }
}
